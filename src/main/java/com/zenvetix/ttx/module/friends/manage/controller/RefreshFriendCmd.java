/*
 * PureMVC command that asks FriendManager to sync and turns the two listener outcomes into
 * notifications without a body.
 */
package com.zenvetix.ttx.module.friends.manage.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.friends.manage.FriendManagerNotificationNames;
import com.fenvovel.ttx.data.friend.FriendManager;

import org.puremvc.java.multicore.interfaces.INotification;

/**
 * Syncs the friend and invite lists with the server. FriendManager replaces its lists on success;
 * EVENT_SYNC_FRIEND_DONE or EVENT_SYNC_FRIEND_FAIL (no body) reports the outcome.
 */
public class RefreshFriendCmd extends CommonCmd {

    public RefreshFriendCmd(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(INotification notification) {
        // The notification body is not read and no loading indicator is shown, so this can run
        // without blocking the screen.
        FriendManager.getInstance().syncFriends(new FriendManager.SyncRelationshipListener() {

            @Override
            public void onSyncDone() {
                sendNotificationOnUiThread(FriendManagerNotificationNames.EVENT_SYNC_FRIEND_DONE);
            }

            @Override
            public void onSyncFail() {
                // The sync listener has no error code, so observers can only tell done from
                // failed.
                sendNotificationOnUiThread(FriendManagerNotificationNames.EVENT_SYNC_FRIEND_FAIL);
            }
        });
    }
}
