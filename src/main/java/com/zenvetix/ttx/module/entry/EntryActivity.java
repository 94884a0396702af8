/*
 * Runs the splash screen: it shows the splash image and glint animation, logs the app start and
 * starts the location services. The startup code in the controller package works through it.
 * StartupCmd, CreateNewAccount and StartupAsyncTask read and set its new-user and
 * old-anonymous-user flags, toggle its loading and error views, and query or clear change-server
 * mode. Change-server mode is on once the hidden change_server_view has been tapped six times. The
 * error view's button retries account creation, and while that error is shown the back key closes
 * the activity.
 */
package com.zenvetix.ttx.module.entry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.app.DeviceInfo;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.adv.AdvManager;
import com.zenvetix.ttx.module.entry.controller.CreateNewAccount;
import com.fenvovel.ttx.log.ClientLogger;

public class EntryActivity extends CommonMvcActivity {

    public static final int REQUEST_CODE_CHANGE_SERVER = 0x01;

    private ChangeServerListener changeServerListener;

    /**
     * Remembers that the loading view was requested, so onResume can show it again. This class
     * only ever sets it to true.
     */
    private boolean isShowFirstLoading = false;

    private boolean isNewUser = false;

    /**
     * The back key is handled only while this is true.
     */
    private boolean isErrorShown = false;

    private boolean isOldAnonymousUser = false;

    private View loading, dialog;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // The listener accepts a null view, in which case taps are never counted and change-server
        // mode stays off.
        changeServerListener = new ChangeServerListener(findViewById(R.id.change_server_view));

        ImageView image = (ImageView) findViewById(R.id.splash_image);
        AdvManager.getInstance().loadFullScreenImage(this, image);

        View glintView = findViewById(R.id.glint_area);

        Animation glintStep2 = AnimationUtils.loadAnimation(this, R.anim.glint_step_2);
        glintStep2.setFillAfter(true);
        glintView.startAnimation(glintStep2);

        // Log TTX start app event
        ClientLogger.logEvent("EVENT_STARTUP_TTX_APP", EntryActivity.this);
        ClientLogger.logTtxEvent("APP", "START", EntryActivity.this);

        loading = findViewById(R.id.common_screen_loading);
        dialog = findViewById(R.id.dialog);

        // The retry path hides the error, shows loading again and starts a new CreateNewAccount,
        // repeating the whole anonymous-account and profile sequence.
        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isErrorShown = false;
                dialog.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                CreateNewAccount createNew = new CreateNewAccount(EntryActivity.this);
                createNew.executeTask();

            }
        });
        // The location manager is initialised with the application context before either location
        // service is started.
        TTXLocationManager.getInstance().initLocationService(getApplicationContext());
        TTXLocationManager.getInstance().startBaiduService();
        TTXLocationManager.getInstance().startNativeService();
    }

    protected void memoryCheck() {
    }

    /**
     * Returns false while the listener is unset, that is, before onCreate has run.
     */
    public boolean isChangeServerMode() {
        return changeServerListener == null ? false : changeServerListener.isClickCountFull();
    }

    public void resetChangeServerMode() {
        if (changeServerListener != null) {
            changeServerListener.reset();
        }
    }

    protected boolean createOptionsMenu(Menu menu) {
        return true;
    }

    protected String getFacadeName() {
        return ActivityNames.ENTRY;
    }

    @Override
    protected Class getFacadeClass() {
        return EntryFacade.class;
    }

    @Override
    public void onBackPressed() {
        if (isErrorShown) {
            finish();
        }
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public boolean isOldAnonymousUser() {
        return isOldAnonymousUser;
    }

    public void setOldAnonymousUser(boolean isOldAnonymousUser) {
        this.isOldAnonymousUser = isOldAnonymousUser;
    }

    /**
     * Reapplies the loading state on every resume, so a showFirstLoading call made before this
     * point still takes effect. The loading view is assigned in onCreate, which runs before
     * onResume.
     */
    protected void onResume() {
        super.onResume();

        if (isShowFirstLoading) {
            loading.setVisibility(View.VISIBLE);
        } else {
            loading.setVisibility(View.GONE);
        }

    }

    /**
     * The flag is set even when the loading view is not yet assigned. The null guard covers calls
     * made before setContentView, and onResume then shows the view.
     */
    public void showFirstLoading() {
        isShowFirstLoading = true;
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The views are changed on the UI thread, so this can be called from the network callbacks in
     * CreateNewAccount whatever thread they run on.
     */
    public void showErrorDialog() {
        runOnUiThread(new Runnable() {

            public void run() {
                isErrorShown = true;
                dialog.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both buttons show loading and start a new CreateNewAccount. Only "yes" first calls
     * hackDeviceInfo. Because the dialog is not cancelable, one of the two buttons must be
     * pressed.
     */
    @Deprecated
    public void showHackUserDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.hack_new_user_for_testcase)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        showFirstLoading();
                        DeviceInfo.getInstance().hackDeviceInfo();
                        CreateNewAccount createNew = new CreateNewAccount(EntryActivity.this);
                        createNew.executeTask();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        showFirstLoading();
                        CreateNewAccount createNew = new CreateNewAccount(EntryActivity.this);
                        createNew.executeTask();
                    }
                });
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();

    }
}
