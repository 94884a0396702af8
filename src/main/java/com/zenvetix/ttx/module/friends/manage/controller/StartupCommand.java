package com.zenvetix.ttx.module.friends.manage.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.friends.manage.FriendManagerNotificationNames;
import com.zenvetix.ttx.module.friends.manage.view.FriendManageMediator;
import com.fenvovel.ttx.data.friend.FriendManager;

import org.puremvc.java.multicore.interfaces.INotification;

/**
 * Shows the friend list from the friends FriendManager already holds, then asks for a sync when
 * that data is out of date.
 */
public class StartupCommand extends CommonCmd {

    public StartupCommand(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(INotification notification) {
        CommonMvcActivity activity = getActivity();
        getFacade().registerMediator(new FriendManageMediator(activity));
        // The local lists are shown first, so the screen is not empty while the sync runs.
        getFacade().sendNotification(FriendManagerNotificationNames.SHOW_FRIEND_LIST, activity);
        if (FriendManager.getInstance().needSyncWithServer()) {
            getFacade().sendNotification(FriendManagerNotificationNames.CMD_SYNC_FRIEND);
        }
    }
}
