/*
 * Runs the nearby-places screen and connects its Android lifecycle to the PureMVC facade named by
 * getFacadeName and built from getFacadeClass. Each resume marks the "around" tab as focused and
 * starts location services. Unless handleRedirection returns true, it then registers for
 * message-center notifications and sends UPDATE_TAB (only when the tab index changed) and
 * SHOW_REFRESH_LIST to the facade. onPause stops the location service, and onDestroy removes the
 * observer registered here. Advertisement-load notifications that reach update are forwarded to
 * the facade as UPDATE_ADVERTISEMENT.
 */
package com.zenvetix.ttx.module.surrounding;

import android.os.Bundle;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.category.PoiCategory;
import com.zenvetix.ttx.module.surrounding.model.SurroundingManager;
import com.zenvetix.ttx.module.surrounding.model.SurroundingPopMenuData;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.PreferenceUtil;
import com.zenvetix.ttx.util.SlidingMenuUtil;
import com.zenvetix.ttx.util.TitleViewUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.framework.handset.HandsetUtil;
import com.fenvovel.ttx.framework.message.TNMessageCenter;

import java.util.Observable;
import java.util.Observer;

public class SurroundingActivity extends CommonMvcActivity implements Observer {

    /**
     * Tab index seen at the previous resume. Zero is treated as "not yet set", so the first resume
     * only records the index and sends no UPDATE_TAB.
     */
    public int lastFocusedIndex;

    private boolean isShowImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Images are enabled when WiFi is connected or the user preference allows them. The value
        // is computed once per onCreate, so a later change in connectivity has no effect until the
        // activity is recreated.
        isShowImage = HandsetUtil.getInstance().isWiFiConnected()
            || PreferenceUtil.isShowImageEnabled(this);
    }

    public boolean isShowImage() {
        return isShowImage;
    }

    @Override
    protected void onPause() {
        super.onPause();
        TTXLocationManager.getInstance().stopService();
    }

    @Override
    protected void onResume() {
        // Every resume resets the tabs to "around" focused and "society" unfocused, and the string
        // tags record that state on each view.
        findViewById(R.id.around_view).setBackgroundResource(R.drawable.around_focused);
        findViewById(R.id.society_view).setBackgroundResource(R.drawable.society_unfocused);
        
        findViewById(R.id.around_view).setTag("around_focused");
        findViewById(R.id.society_view).setTag("society_unfocused");
        
        TitleViewUtil.resetTitlePop(this);
        
        super.onResume();

        // start location services, exit if they cannot be started
        try {
            TTXLocationManager.getInstance().startNativeService();
            TTXLocationManager.getInstance().startBaiduService();
        } catch (Exception e) {
            ActivityFlowUtil.startExit(this, true);
            // Returning here skips the observer registration and both facade notifications below.
            return;
        }

        // When handleRedirection returns true, none of the registration, data reload or
        // notifications in this block run.
        if (!handleRedirection()) {
            TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.badge.chage");
            TNMessageCenter.defaultMessageCenter().registerObserver(this,
                    "ttx.notification.advertisement.load");

            // The manager's data is requested again only when it reports its memory released; the
            // return value is not kept here.
            if (SurroundingManager.getInstance().isMemoryReleased()) {
                SurroundingManager.getInstance().getSurroundingData();
            }

            // For example, if the stored index is 1 and the current index is 2, the index is
            // updated and UPDATE_TAB is sent. An unchanged index sends nothing.
            if (lastFocusedIndex == 0) {
                lastFocusedIndex = ActivityFlowUtil.currentSurroundingIndex;
            } else {
                if (lastFocusedIndex != ActivityFlowUtil.currentSurroundingIndex) {
                    lastFocusedIndex = ActivityFlowUtil.currentSurroundingIndex;
                    try {
                        getFacadeInstance().sendNotification(SurroundingNotificationNames.UPDATE_TAB);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            
            try {
                // SHOW_REFRESH_LIST goes out on every resume that is not redirected, after any
                // UPDATE_TAB. Exceptions are printed and swallowed so that the resume still
                // completes.
                getFacadeInstance().sendNotification(SurroundingNotificationNames.SHOW_REFRESH_LIST);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public SurroundingPopMenuData createMenuData() {
        // Starts at 0, so every index other than 2 gives type 0. Index 1 gives 0, index 2 gives 1
        // (the type the commands treat as coupons), and 0 or 3 stay at 0.
        int menuType = 0;
        switch (ActivityFlowUtil.currentSurroundingIndex) {
            case 1:
                menuType = 0;
                break;
            case 2:
                menuType = 1;
                break;
            default:
        }

        // The manager's selected type is set before the menu data is built, so both always agree
        // on the type.
        SurroundingManager.getInstance().setSelectedSurroundingDataType(menuType);
        SurroundingPopMenuData menuData = new SurroundingPopMenuData(menuType, this
            .getString(R.string.category_all), this.getString(R.string.all_category_code));
        // For type 0, the first POI category replaces the "all" category. This requires
        // getPoiCategory to be non-empty, because get(0) throws on an empty list.
        if (menuType == 0) {
            PoiCategory category = CategoryManager.getInstance().getPoiCategory().get(0);
            menuData.setCategoryCode(category.getCode());
            menuData.setCategoryName(category.getName());
            menuData.setCategoryTwoFocusedIndex(new int[] { 1, 0 });
            menuData.setCategoryTwoItemTop(new int[] { 100, 0 });
        }

        return menuData;
    }

    /**
     * Closes open menus and popups first, asks to exit otherwise.
     */
    @Override
    public void onBackPressed() {
        // The conditions short-circuit in order: a visible record fan menu alone consumes the back
        // press, and each later close is attempted only if the earlier ones returned false.
        // exitConfirm runs only when all four return false.
        if (!ViewUtil.isRecordFanMenuVisible(this) && !SlidingMenuUtil.forceCloseSlidingMenu(this)
            && !TitleViewUtil.forceCloseTitlePop(this) && !ViewUtil.destroyPopMenu(this)) {
            exitConfirm();
        }
    }

    @Override
    protected String getFacadeName() {
        return ActivityNames.SURROUNDING;
    }

    @Override
    protected Class getFacadeClass() {
        return SurroundingFacade.class;
    }

    /**
     * Only ITnNotification payloads are examined, and of those only the advertisement-load name
     * triggers a facade notification.
     */
    public void update(Observable observable, Object data) {
        if (data instanceof TNMessageCenter.ITnNotification) {
            TNMessageCenter.ITnNotification notification = (TNMessageCenter.ITnNotification) data;
            String name = notification.getName();
            if ("ttx.notification.advertisement.load".equals(name)) {
                getFacadeInstance().sendNotification("UPDATE_ADVERTISEMENT");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the message center before the base teardown, so no further
        // notifications reach this instance.
        TNMessageCenter.defaultMessageCenter().removeObserver(this);
        super.onDestroy();
    }
}
