package com.zenvetix.ttx.module.friends.manage.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.CommonIntentAction;
import com.zenvetix.ttx.module.friends.manage.FriendManagerNotificationNames;
import com.zenvetix.ttx.module.friends.manage.view.FriendManageMediator;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.user.UserInfo;

import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;

/**
 * Shows the friend list from the friends FriendManager already holds, then asks for a sync when
 * that data is out of date. Started for another user, it asks the server for that user's friends.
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
        UserInfo target = activity.getIntent().getParcelableExtra(CommonIntentAction.EXTRA_TARGET_USER);
        if (target != null) {
            FriendManager.getInstance().getFriendsOfUser(target.getUserInfoBean().getUserId(),
                    new FriendManager.UserFriendsListener() {

                @Override
                public void onGotFriends(List<UserInfo> friends) {
                    sendNotificationOnUiThread(FriendManagerNotificationNames.EVENT_SYNC_FRIEND_DONE, friends);
                }
            });
        } else if (FriendManager.getInstance().needSyncWithServer()) {
            getFacade().sendNotification(FriendManagerNotificationNames.CMD_SYNC_FRIEND);
        }
    }
}
