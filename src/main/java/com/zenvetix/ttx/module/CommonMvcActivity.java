/*
 * Base activity that starts a PureMVC facade in onCreate, tears it down in onDestroy and provides
 * a fixed settings/exit options menu. Subclasses supply the facade name and class.
 * getFacadeInstance looks the facade up by that name, this activity's hash code and the class,
 * passing the same key from onCreate and onDestroy.
 */
package com.zenvetix.ttx.module;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.ui.ImageManager;
import com.zenvetix.ttx.util.ActivityFlowUtil;

import org.puremvc.java.multicore.patterns.facade.Facade;

public abstract class CommonMvcActivity extends CommonActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before the facade's startup, so window features can be
        // requested before startup runs.
        prepareWindowFeature();
        try {
            getFacadeInstance().startup();
        } catch (OutOfMemoryError ooe) {
            ooe.printStackTrace();
            lowMemoryWarningTimes++;
            if (lowMemoryWarningTimes < 2) {
                ImageManager.getInstance().onLowMemory();
                finish();
            } else {
                lowMemoryWarningTimes = 0;
                ActivityFlowUtil.startExit(this, true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ActivityFlowUtil.startExit(this, true);
        }
    }

    /**
     * prepare for window feature such as requestWindowFeature(),
     * getWindow().addFlags()
     */
    protected void prepareWindowFeature() {
    }

    /**
     * Creates all menu items, and gives them to the android infrastructure.
     */
    public final boolean onCreateOptionsMenu(Menu option) {
        // A true result from createOptionsMenu skips the platform default.
        return (createOptionsMenu(option) ? true : super.onCreateOptionsMenu(option));
    }

    protected boolean createOptionsMenu(Menu option) {
        option.add(Menu.NONE, 101, Menu.NONE, R.string.setting);
        option.add(Menu.NONE, 100, Menu.NONE, R.string.exit);
        return true;
    }

    public final boolean onOptionsItemSelected(MenuItem item) {
        return (optionsItemSelected(item) ? true : super.onOptionsItemSelected(item));
    }

    /**
     * Always returns true, so super.onOptionsItemSelected is never reached from this base version;
     * ids 100 and 101 match the items added in createOptionsMenu.
     */
    protected boolean optionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 100:
                ActivityFlowUtil.startExit(this);
                onExit();
                break;
            case 101:
                ActivityFlowUtil.startCommonSetting(this);
                break;
        }
        return true;
    }

    protected final CommonFacade getFacadeInstance() {
        Facade facade = CommonFacade.findOrCreateFacade(this, getFacadeName(),
            hashCode(), getFacadeClass());
        // Returns null when the registered facade is not a CommonFacade.
        return facade instanceof CommonFacade ? (CommonFacade) facade : null;
    }

    protected abstract Class getFacadeClass();

    protected abstract String getFacadeName();

    protected void onExit() {
    }

    private static int lowMemoryWarningTimes = 0;

    protected void onDestroy() {
        super.onDestroy();
        // Any failure here, including a null facade, is only logged, so teardown cannot crash
        // onDestroy.
        try {
            CommonFacade facade = getFacadeInstance();
            facade.destoryInstance();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
