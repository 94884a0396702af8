/*
 * Base activity shared by the app's screens, tying common lifecycle work to Android callbacks. On
 * create and resume it checks whether any of a set of singleton managers reports released memory
 * and reloads resources if so. A static flag updated in onStart and onStop tracks whether the
 * whole app is in the foreground, logging activation and deactivation and starting or stopping the
 * message-count loop. The final setContentView wraps the inflated layout in optional overlays
 * chosen by public flags, which must be set before it is called, and then shows per-version
 * first-run hints. It also offers a UI-thread loading dialog, toasts, a two-press exit and a
 * default options menu.
 */
package com.zenvetix.ttx.module;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.MainApplication;
import com.zenvetix.ttx.app.services.FlowRedirector;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.adv.AdvManager;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.common.BankManager;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.module.common.TTXInnerMsgManager;
import com.zenvetix.ttx.module.common.TTXRemindMsgManager;
import com.zenvetix.ttx.module.friends.search.AddrBookManager;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.module.poi.selector.PoiSelectorCache;
import com.zenvetix.ttx.ui.ImageManager;
import com.zenvetix.ttx.ui.RecordFanMenu;
import com.zenvetix.ttx.ui.view.SlidingDrawerView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.SlidingMenuUtil;
import com.zenvetix.ttx.util.TTXLogger;
import com.zenvetix.ttx.util.TTXMessageCountMonitor;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.theme.LocalThemeCenter;
import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class CommonActivity extends Activity {
    protected static final int MENU_ID_EXIT = 100;

    protected static final int MENU_ID_SETTING = 101;

    protected static final int MENU_ID_BASE = 200;

    /**
     * Looked up from LocalThemeCenter by layout id inside setContentView; null or empty means no
     * first-run flow is started.
     */
    protected int[] firstRunResIDs;

    protected Dialog loadingDialog;

    protected Dialog editProfileDialog;

    /**
     * Set true in onPause and false in onResume; showLoading and showEditProfileDialog do nothing
     * while it is true.
     */
    protected boolean isPaused;

    /**
     * Computed by checkFirstRun during onCreate and cleared by showFirstRun, so the hint flow runs
     * at most once per instance.
     */
    protected boolean firstRun = false;

    /**
     * Time of the first back press in an exit sequence; null until exitConfirm first runs.
     */
    protected Long exitConfirmTimestamp = null;

    /**
     * Static, so it is shared by every instance: it becomes true at the first onStart after the
     * app was in the background and false at an onStop that finds the process no longer in the
     * foreground.
     */
    protected static boolean isAppActive = false;

    /**
     * Read only by setContentView, so each flag has to be set before that call to take effect.
     */
    public boolean isAddTitleDropdown = false;

    public boolean isAddRoundBottomMenu = false;

    public boolean isAddSlidingMenu = false;

    public boolean isAddEditProfileDialog = false;

    /**
     * Set in each onStart and used in onStop to report how long this activity was visible.
     */
    private long activityEnterForgroundTime;

    /**
     * Set when the app becomes active and used for the DEACT event's duration.
     */
    private static long appEnterForgroundTime;

    /**
     * Any single manager reporting released memory triggers a full reload through
     * ActivityFlowUtil.loadResource plus a fresh start of the location service; the log line
     * records the reload time in milliseconds.
     */
    protected void memoryCheck() {
        if (AdvManager.getInstance().isMemoryReleased()
                || CategoryManager.getInstance().isMemoryReleased()
                || CityManager.getInstance().isMemoryReleased()
                || ContextManager.getInstance().isMemoryReleased()
                || TTXLocationManager.getInstance().isMemoryReleased()
                || FriendManager.getInstance().isMemoryReleased()
                || AddrBookManager.getInstance().isMemoryReleased()
                || BankManager.getInstance().isMemoryReleased()
                || TTXMomentsManager.getInstance().isMemoryReleased()
                || TTXInnerMsgManager.getInstance().isMemoryReleased()
                || TTXRemindMsgManager.getInstance().isMemoryReleased()) {
            long tm = System.currentTimeMillis();
            ActivityFlowUtil.loadResource(this);
            TTXLocationManager.getInstance().initLocationService(
                    MainApplication.getInstance());

            TTXLogger.log("CommonActivity.memoryCheck() failed, reload resources using "
                    + (System.currentTimeMillis() - tm));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memoryCheck();
        checkFirstRun();
        MainApplication.getInstance().addActivity(this);
    }

    /**
     * Clears the pending data before starting the stored intent, so one redirection fires only
     * once; returns true only when an activity was started.
     */
    protected boolean handleRedirection() {
        boolean handled = false;
        if (FlowRedirector.getInstance().hasData()) {
            Intent intent = FlowRedirector.getInstance().getIntnet();
            FlowRedirector.getInstance().clearData();
            startActivity(intent);
            handled = true;
        }
        return handled;
    }

    /**
     * Each activity class has its own preferences file named by its full class name, holding the
     * version last recorded under firstrun_version. Example: stored "1.2" with current "1.3" gives
     * firstRun true; a null current version also counts as first run.
     */
    protected void checkFirstRun() {
        String activityClsName = this.getClass().getName();
        String currentPackageVersion = MainApplication.getPackageVersion();
        String packageVersionFirstRan = getSharedPreferences(
                activityClsName,
                Context.MODE_PRIVATE)
                .getString("firstrun_version",
                        null);

        // compare with current build's version name. If equal, it's not first
        // run, otherwise it's first run.
        if (currentPackageVersion != null
                && currentPackageVersion.equals(packageVersionFirstRan)) {
            firstRun = false;
        }
        else {
            firstRun = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        // The paused notification carries a null body, while the resumed one carries this
        // activity.
        TNMessageCenter.defaultMessageCenter().postNotification(
                "ttx.notification.activityPaused", null);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated here because the managers may have released their data while the activity was
        // in the background.
        memoryCheck();
        isPaused = false;

        SlidingMenuUtil.refreshSlidingMenuLoginState(this);
        TNMessageCenter.defaultMessageCenter().postNotification(
                "ttx.notification.activityResumed", this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the first activity to start after the app was backgrounded logs APP ACT and calls
        // onAppActive; each activity still records its own entry time below.
        if (!isAppActive) {
            // the application just came to foreground, send ACTIVE event here
            isAppActive = true;

            appEnterForgroundTime = System.currentTimeMillis();
            ClientLogger.logTtxEvent("APP", "ACT", this);
            onAppActive();
        }

        activityEnterForgroundTime = System.currentTimeMillis();
        ClientLogger.logTtxEvent("UI", "ENTER", this, "CURRENT_MODULE_NAME",
                this.getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Deactivation happens only when the system no longer reports this process as foreground
        // importance and the static flag is still set. LEAVE is logged on every stop; example:
        // onStart at 1000 ms and onStop at 4000 ms gives DURATION "3000".
        if (!isAppOnForeground() && isAppActive) {
            // the application gone to background, send DEACTIVE event here
            isAppActive = false;
            ClientLogger.logTtxEvent("APP", "DEACT", this, "DURATION", String
                    .valueOf(System.currentTimeMillis() - appEnterForgroundTime));
            onAppDeactive();
        }
        ClientLogger
                .logTtxEvent("APP", "LEAVE", this, "DURATION", String
                        .valueOf(System.currentTimeMillis()
                                - activityEnterForgroundTime),
                        "CURRENT_MODULE_NAME", this.getClass().getSimpleName());
    }

    // subclass could do extra work by overriding these methods
    protected void onAppActive() {
        // A user id above zero is treated as logged in; without it the message loop is neither
        // started nor stopped.
        if (ContextManager.getInstance().getCurrentUserId() > 0) {
            // only start message loop when logged in
            TTXMessageCountMonitor.getInstance().startRequestLoop();
        }
    }

    protected void onAppDeactive() {
        if (ContextManager.getInstance().getCurrentUserId() > 0) {
            // only stop message loop when logged in
            TTXMessageCountMonitor.getInstance().stopRequestLoop();
        }
    }

    @Override
    public final void setContentView(int layoutResID) {

        View contentView = getLayoutInflater().inflate(layoutResID, null);
        if (isAddTitleDropdown) {
            contentView = addTitleDropdownBox(contentView);
        }
        if (isAddRoundBottomMenu) {
            contentView = addRoundBottomMenu(contentView);
        }
        if (isAddSlidingMenu) {
            contentView = addSlidingMenu(contentView);
        }
        if (isAddEditProfileDialog) {
            editProfileDialog = createAlertDialog();
        }
        super.setContentView(contentView);

        ViewUtil.prepareCommonStuff(this);
        if (isAddRoundBottomMenu) {
            ViewUtil.prepareMainBottomMenu(this);
            prepareRecordFanMenuStuff(null);
        }
        if (isAddSlidingMenu) {
            SlidingMenuUtil.prepareSlidingMenu(this);
        }

        this.firstRunResIDs = LocalThemeCenter.getFirstRunHintLayout(layoutResID);
        showFirstRun();
    }

    /**
     * The dropdown is added after the content, so the FrameLayout draws it on top of the content.
     */
    private View addTitleDropdownBox(View contentView) {

        FrameLayout frLayout = new FrameLayout(this);
        LayoutInflater inflater = getLayoutInflater();

        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        frLayout.setLayoutParams(flParams);

        View dropdawonLayout = inflater.inflate(
                R.layout.common_title_dropdown_layout, null);

        frLayout.addView(contentView);
        frLayout.addView(dropdawonLayout);

        return frLayout;

    }

    /**
     * The layout root must be a ViewGroup or the cast fails. Its padding is replaced with only a
     * bottom inset equal to the menu height, so the overlaid menu does not cover content; any
     * left, top or right padding is reset to zero.
     */
    private View addRoundBottomMenu(View contentView) {

        ViewGroup vg = (ViewGroup) contentView;

        final Resources res = getResources();
        int menuBtnHeight = res
                .getDimensionPixelSize(R.dimen.bottom_round_menu_height);

        vg.setPadding(0, 0, 0, menuBtnHeight);

        FrameLayout frLayout = new FrameLayout(this);
        LayoutInflater inflater = getLayoutInflater();

        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        frLayout.setLayoutParams(flParams);

        View titleLayout = inflater.inflate(R.layout.bottom_menu_round, null);

        frLayout.addView(contentView);// content layout
        frLayout.addView(titleLayout);// bottom menu layout

        return frLayout;
    }

    /**
     * The content is placed inside the SlidingDrawerView from common_slidingmenu with swiping
     * turned off, and the inflated menu layout becomes the root returned to setContentView.
     */
    private View addSlidingMenu(View contentView) {

        View slidingMenuView = getLayoutInflater().inflate(
                R.layout.common_slidingmenu, null);
        SlidingDrawerView content = (SlidingDrawerView) slidingMenuView
                .findViewById(R.id.sliding_menu);

        content.setSwipingEnabled(false);

        content.setContent(contentView);

        return slidingMenuView;
    }

    public void checkRecordMenuEnable(PoiBean pb) {
        // A null POI leaves the menu state as it is.
        if (pb == null) {
            return;
        }
        if (pb.getCanComment()) {
            enableRecordFanMenu(pb);
        }
        else {
            disableRecordFanMenu();
        }

    }

    private void enableRecordFanMenu(PoiBean pb) {
    }

    private void disableRecordFanMenu() {
    }

    /**
     * The layout must contain a refresh_info_area TextView; the change is posted with
     * runOnUiThread, so callers may be on a background thread.
     */
    public void hideLoadingViewOnUiThread() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((TextView) findViewById(R.id.refresh_info_area))
                        .setVisibility(View.GONE);
            }
        });
    }

    public void showLoadingViewOnUiThread() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((TextView) findViewById(R.id.refresh_info_area))
                        .setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The current version is committed before the flow starts, even when there are no hint
     * layouts, so later launches on the same version are not treated as a first run.
     */
    protected void showFirstRun() {
        if (firstRun) {
            firstRun = false;
            String activityClsName = this.getClass().getName();
            String packageVersion = MainApplication.getPackageVersion();
            // save first run version in sharedpreference
            getSharedPreferences(activityClsName, Context.MODE_PRIVATE).edit()
                    .putString(
                            "firstrun_version",
                            packageVersion).commit();
            if (firstRunResIDs != null && firstRunResIDs.length != 0) {
                ActivityFlowUtil.startFirstRunFlow(this, firstRunResIDs);
            }
        }
    }

    public void prepareRecordFanMenuStuff(RecordFanMenu.MenuEventListener menuEventListener) {
    }

    protected void prepareOpenRecordFanMenuStuff(RecordFanMenu.OpenMenuListener menuEventListener) {
        // Does nothing when the layout has no record_fan_menu_button view.
        RecordFanMenu menu = ((RecordFanMenu) findViewById(R.id.record_fan_menu_button));
        if (menu != null) {

            menu.setOpenMenuListener(menuEventListener);

        }

    }

    protected PoiBean getCurrentPoi() {
        return null;
    }

    /**
     * Only affects the dialog if called before setContentView, which creates editProfileDialog
     * when the flag is set.
     */
    public void checkProfileNickname() {
        if (ContextManager.getInstance().isNicknameEmpty()) {
            isAddEditProfileDialog = true;
        }
        else {
            isAddEditProfileDialog = false;
        }
    }

    public Dialog createAlertDialog() {
        Dialog dialog = new Dialog(this, R.style.ttx_dialog);
        return dialog;
    }

    /**
     * Creates the dialog lazily and reuses it, so setContentView and callers share one instance.
     */
    public Dialog getEditProfileDialog() {

        if (editProfileDialog == null) {
            editProfileDialog = createAlertDialog();
        }
        return editProfileDialog;
    }

    public void showEditProfileDialog() {
        // show dialog to notify user to update nickname
        if (!isPaused() && editProfileDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editProfileDialog.show();
                }
            });

        }
    }

    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open sliding menu; only when nothing was closed does the
        // default handling finish the activity.
        if (!SlidingMenuUtil.forceCloseSlidingMenu(this)) {
            super.onBackPressed();
        }
    }

    public void showLoading() {
        showLoading(R.string.loading, true);
    }

    public void showLoading(int msgId, boolean isCancelable) {
        showLoading(getString(msgId), isCancelable);
    }

    public void showLoading(final String msgMessage, final boolean isCancelable) {
        // The paused check is repeated inside the runnable because the activity may pause between
        // posting and running. Any previous dialog is dismissed first, so only one loading dialog
        // is shown. Dialog failures are caught and printed. The text view is shown only for a
        // non-empty message.
        if (!isPaused) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isPaused) {
                        dismissLoading();
                        try {
                            loadingDialog = new Dialog(CommonActivity.this,
                                    R.style.full_height_dialog);
                            loadingDialog
                                    .setContentView(R.layout.loading_progress);
                            if (msgMessage != null && msgMessage.length() > 0) {
                                TextView tv = (TextView) loadingDialog
                                        .findViewById(R.id.loading_text);
                                tv.setText(msgMessage);
                                tv.setVisibility(View.VISIBLE);
                            }
                            loadingDialog.setCancelable(isCancelable);
                            loadingDialog.show();
                        }
                        catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void showLoading(DialogInterface.OnCancelListener listener) {
        // On the UI thread, runOnUiThread runs the runnable at once, so the listener is set on the
        // dialog just created.
        showLoading();
        if (loadingDialog != null && listener != null) {
            loadingDialog.setOnCancelListener(listener);
        }
    }

    public void dismissLoading() {
        // The field keeps the dismissed dialog; showLoading replaces it next time.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The toast always uses this activity as its context.
     */
    protected void showMessageOnUiThread(final Context context,
            final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CommonActivity.this, message, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    protected void showMessageOnUiThread(final String msgContent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CommonActivity.this, msgContent,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void showMessageOnUiThread(final int messageStrId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CommonActivity.this, messageStrId,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void exitConfirm() {
        long now = System.currentTimeMillis();
        // A press with no earlier timestamp, or 5000 ms or more after it, shows the prompt and
        // restarts the window. Example: presses at 10000 and 13000 differ by 3000 and exit;
        // presses at 10000 and 16000 differ by 6000 and show the prompt again.
        if (exitConfirmTimestamp == null || now - exitConfirmTimestamp >= 5000) {
            exitConfirmTimestamp = now;
            ViewUtil.showToastMessage(this, R.string.exit_confirm);
        }
        else {
            ActivityFlowUtil.startExit(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass menu is consulted only when createOptionsMenu returns false.
        return createOptionsMenu(menu) ? true : super
                .onCreateOptionsMenu(menu);
    }

    /**
     * Adds Settings and Exit; subclasses can override it to change the menu.
     */
    protected boolean createOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ID_SETTING, Menu.NONE, R.string.setting);
        menu.add(Menu.NONE, MENU_ID_EXIT, Menu.NONE, R.string.exit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return optionsItemSelected(item) ? true : super
                .onOptionsItemSelected(item);

    }

    protected boolean optionsItemSelected(MenuItem item) {
        // Returns true for any item id, handled or not, so the superclass handler is never reached
        // unless a subclass overrides this.
        switch (item.getItemId()) {
            case MENU_ID_EXIT:
                ActivityFlowUtil.startExit(this);
                break;
            case MENU_ID_SETTING:
                ActivityFlowUtil.startCommonSetting(this);
                break;
        }

        return true;
    }

    protected final String parseNetworkErrorMessage(IErrorMessage errorMsg) {

        String errorMessage = null;
        // Any code other than the timeout code maps to the generic connection error string;
        // errorMsg must be non-null.
        int errorCode = errorMsg.getErrorCode();

        // 10051: connection timeout
        if (errorCode == 10051) {
            errorMessage = getResources().getString(
                    R.string.error_common_connection_timeout);
        }
        else {
            errorMessage = getResources().getString(
                    R.string.error_common_connection_error);
        }
        return errorMessage;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the application before the framework teardown in super.onDestroy.
        MainApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Clears the POI selector, image and URL caches and then asks the VM to collect garbage.
        super.onLowMemory();
        PoiSelectorCache.getInstance().clear();
        ImageManager.getInstance().onLowMemory();
        UrlCacheManager.getInstance().cleanupMemory();
        System.gc();
    }

    public boolean isAppOnForeground() {
        // Looks for a running process named after this package with foreground importance. A null
        // process list gives false; any exception gives true, so onStop then does not report
        // deactivation.
        boolean isAppInForeground = false;
        try {
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            if (appProcesses == null) {
                return isAppInForeground;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isAppInForeground = true;
                    break;
                }
            }
            return isAppInForeground;
        }
        catch (Exception e) {
            e.printStackTrace();
            isAppInForeground = true;
            return isAppInForeground;

        }
    }

}
