/*
 * Chooses the startup path once the entry facade runs its startup command, after first loading
 * resources needed before startup. If ContextManager already holds an SSO token, StartupAsyncTask
 * runs directly. If not, an existing anonymous token marks the user as an old anonymous user and
 * initialises coupons. Then, depending on the selected server id, the command either shows the
 * activity's test dialog or shows loading and creates a new anonymous account.
 */
package com.zenvetix.ttx.module.entry.controller;

import com.zenvetix.ttx.app.configuration.ConfigurationManager;
import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.entry.EntryActivity;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;

import org.puremvc.java.multicore.interfaces.INotification;

public class StartupCmd extends CommonCmd {

    public StartupCmd(CommonMvcActivity activity) {
        super(activity);
    }

    public void execute(INotification notification) {

        ActivityFlowUtil.loadResourceBeforeStartup(activity);

        if (ContextManager.getInstance().getSsoToken() == null) {

            // Coupons are initialised here, and CreateNewAccount later stores them under the same
            // anonymous-token condition.
            if (ContextManager.getInstance().getAnonymousSsoToken() != null) {
                ((EntryActivity) activity).setOldAnonymousUser(true);
                CouponManager.getInstance().init(activity.getApplicationContext());
            }

            int serverId = ConfigurationManager.getInstance().getCurrentSelectId();

            // Example: server id 2 shows the dialog, while id 0 or 5 goes straight to account
            // creation.
            if (serverId >= 1 && serverId <= 4) {
                ((EntryActivity) activity).showHackUserDialog();
            } else {
                ((EntryActivity) activity).showFirstLoading();
                CreateNewAccount createNew = new CreateNewAccount(((EntryActivity) activity));
                createNew.executeTask();
            }
        } else {
            StartupAsyncTask task = new StartupAsyncTask((EntryActivity) activity);
            task.executeTask();
        }
    }
}
