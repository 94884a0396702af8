/*
 * PureMVC command: execute takes the UserInfo from the notification, shows the loading indicator
 * and asks FriendManager to accept by user id. The listener applies the new relationship type to
 * the address book and the user bean, drops the invite message, hides the loading indicator and
 * sends the result notification. Both failure callbacks end in the same fail notification.
 */
package com.zenvetix.ttx.module.friends.manage.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.TTXInviteMsgManager;
import com.zenvetix.ttx.module.friends.manage.FriendManagerNotificationNames;
import com.zenvetix.ttx.module.friends.search.AddrBookManager;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.user.UserInfo;

import org.puremvc.java.multicore.interfaces.INotification;

/**
 * Accepts the invitation of the user in the notification body (a UserInfo). On success
 * FriendManager moves the inviter to the friends, the address book takes the new relationship and
 * the pending invite message is dropped; EVENT_ACCEPT_FRIEND_DONE or EVENT_ACCEPT_FRIEND_FAIL is
 * sent with the same user as body.
 */
public class AcceptFriendCmd extends CommonCmd {

    public AcceptFriendCmd(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(INotification notification) {
        // The body must be a non-null UserInfo with a bean; the same object comes back as the body
        // of both result notifications.
        final UserInfo user = (UserInfo) notification.getBody();
        // Every listener path dismisses it again before notifying.
        activity.showLoading();
        FriendManager.getInstance().acceptFriend(user.getUserInfoBean().getUserId(),
                new FriendManager.RelationshipActionListener() {

                    @Override
                    public void onActionSucced(long userId, int newType) {
                        AddrBookManager.getInstance().updateRelationshipType(userId, newType);
                        // Updates the very object sent as body, so receivers of
                        // EVENT_ACCEPT_FRIEND_DONE see the new type.
                        user.getUserInfoBean().setRelationShipType(newType);
                        TTXInviteMsgManager.getInstance().remove(userId);
                        activity.dismissLoading();
                        sendNotificationOnUiThread(FriendManagerNotificationNames.EVENT_ACCEPT_FRIEND_DONE, user);
                    }

                    @Override
                    public void onActionFailed() {
                        activity.dismissLoading();
                        sendNotificationOnUiThread(FriendManagerNotificationNames.EVENT_ACCEPT_FRIEND_FAIL, user);
                    }

                    @Override
                    public void onActionFailed(int errorCode) {
                        // The error code is dropped; every failure is reported the same way.
                        onActionFailed();
                    }
                });
    }
}
