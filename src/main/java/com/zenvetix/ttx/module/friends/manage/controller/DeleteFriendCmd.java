/*
 * PureMVC command: execute takes the UserInfo from the notification, shows the loading indicator
 * and asks FriendManager to delete by user id. On success the address book gets the new
 * relationship type, the chat snapshot goes at once, and clearing the history is queued on the IM
 * message thread. Loading is then dismissed and the result notification sent. Both failure
 * callbacks end in the same fail notification.
 */
package com.zenvetix.ttx.module.friends.manage.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.friends.manage.FriendManagerNotificationNames;
import com.zenvetix.ttx.module.friends.search.AddrBookManager;
import com.zenvetix.ttx.module.im.control.TTXImChatSnapShotManager;
import com.zenvetix.ttx.module.im.control.TTXImMessageChannel;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.user.UserInfo;

import org.puremvc.java.multicore.interfaces.INotification;

/**
 * Deletes the friend in the notification body (a UserInfo). On success FriendManager removes the
 * friend, the address book takes the new relationship, and the chat snapshot and chat history of
 * that user are removed; EVENT_DELETE_FRIEND_DONE or EVENT_DELETE_FRIEND_FAIL is sent with the
 * same user as body.
 */
public class DeleteFriendCmd extends CommonCmd {

    public DeleteFriendCmd(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(INotification notification) {
        final UserInfo user = (UserInfo) notification.getBody();
        activity.showLoading();
        FriendManager.getInstance().deleteFriend(user.getUserInfoBean().getUserId(),
                new FriendManager.RelationshipActionListener() {

                    @Override
                    public void onActionSucced(final long userId, int newType) {
                        AddrBookManager.getInstance().updateRelationshipType(userId, newType);
                        TTXImChatSnapShotManager.getInstance().removeChatSnapshot(userId);
                        // The history is cleared on the IM message thread, which owns the store.
                        TTXImMessageChannel.getInstance().postRunInMessageThread(new Runnable() {

                            @Override
                            public void run() {
                                TTXImMessageChannel.getInstance().clearHistoryMessage(userId);
                            }
                        });
                        // The history clear is only queued, so EVENT_DELETE_FRIEND_DONE can arrive
                        // before the history is gone. The user in the body keeps its previous
                        // relationship type, since only the address book is updated here.
                        activity.dismissLoading();
                        sendNotificationOnUiThread(FriendManagerNotificationNames.EVENT_DELETE_FRIEND_DONE, user);
                    }

                    @Override
                    public void onActionFailed() {
                        activity.dismissLoading();
                        sendNotificationOnUiThread(FriendManagerNotificationNames.EVENT_DELETE_FRIEND_FAIL, user);
                    }

                    @Override
                    public void onActionFailed(int errorCode) {
                        // The error code is dropped; every failure is reported the same way.
                        onActionFailed();
                    }
                });
    }
}
