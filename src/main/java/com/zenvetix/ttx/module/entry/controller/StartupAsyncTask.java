/*
 * Finishes the splash screen. In the background it loads the app's resources and holds the splash
 * for at least four seconds. Afterwards it opens the next screen and closes EntryActivity. If
 * change-server mode is on, it opens the server-selection screen. Otherwise it chooses between the
 * introduction and the normal post-splash flow, using a stored "introduce_version" preference and
 * the activity's user flags.
 */
package com.zenvetix.ttx.module.entry.controller;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.zenvetix.ttx.app.CommonAsyncTask;
import com.zenvetix.ttx.app.MainApplication;
import com.zenvetix.ttx.app.MemoryScavenger;
import com.zenvetix.ttx.module.entry.EntryActivity;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.network.TNNetworkConfig;

public class StartupAsyncTask extends CommonAsyncTask<Void, Void, Void> {

    EntryActivity activity;

    /**
     * The constructor is package-private, so only the controller classes StartupCmd and
     * CreateNewAccount create this task.
     */
    StartupAsyncTask(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {

        long time = System.currentTimeMillis();

        loadResources();

        // Keep the splash screen up for at least 4 seconds in total
        time = (4000 + time) - System.currentTimeMillis();

        // Example: if loading took 1500 ms, time is 2500 and the task sleeps that long. If loading
        // took 5000 ms, time is negative and there is no sleep. Change-server mode also skips the
        // wait.
        if (time > 0 && !activity.isChangeServerMode()) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short, and startup then continues normally.
                e.printStackTrace();
            }
        }

        return null;
    }

    protected void loadResources() {
        // ContextManager is registered as the SSO token provider before the application is
        // started.
        TNNetworkConfig.getInstance().setSsoTokenProvider(ContextManager.getInstance());
        MainApplication.getInstance().startApp();
        ActivityFlowUtil.loadResource(activity);
    }

    @Override
    protected void onPostExecute(Void result) {

        if (activity.isChangeServerMode()) {
            // The tap count is cleared so change-server mode is off afterwards. The
            // server-selection screen is opened with no history and asked to continue startup.
            activity.resetChangeServerMode();
            Intent intent = new Intent();
            intent.setAction("com.fenvovel.ttx.action.select.server");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("extra.continue.startup", true);

            activity.startActivity(intent);

        } else {

            String version = PreferenceManager.getDefaultSharedPreferences(activity).getString("introduce_version",
                    null);
            // With no stored introduce_version, the introduction is always shown. With one stored,
            // only old anonymous users see it again, and everyone else continues past the splash.
            if (version != null) {
                if (activity.isOldAnonymousUser()) {
                    ActivityFlowUtil.startIntroduce(activity, activity.isNewUser());
                } else {
                    ActivityFlowUtil.continueAfterSplash(activity);
                }
            } else {
                ActivityFlowUtil.startIntroduce(activity, activity.isNewUser());
            }

        }
        // In every branch the memory scavenger is started and the splash activity is finished.
        MemoryScavenger.getInstance().start();
        activity.finish();
    }
}
