package com.zenvetix.ttx.module.friends.manage.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.TTXInviteMsgManager;
import com.zenvetix.ttx.module.friends.manage.FriendManagerNotificationNames;
import com.zenvetix.ttx.module.friends.search.AddrBookManager;
import com.zenvetix.ttx.module.im.control.TTXImChatSnapShotManager;
import com.zenvetix.ttx.module.im.control.TTXImMessageChannel;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.user.UserInfo;

import org.puremvc.java.multicore.interfaces.INotification;

/**
 * Refuses the invitation of the user in the notification body (a UserInfo). On success
 * FriendManager drops the invite, the address book takes the new relationship, and the invite
 * message, chat snapshot and chat history of that user are removed; EVENT_REFUSE_FRIEND_DONE or
 * EVENT_REFUSE_FRIEND_FAIL is sent with the same user as body.
 */
public class RefuseFriendCmd extends CommonCmd {

    public RefuseFriendCmd(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(INotification notification) {
        final UserInfo user = (UserInfo) notification.getBody();
        activity.showLoading();
        FriendManager.getInstance().refuseFriend(user.getUserInfoBean().getUserId(),
                new FriendManager.RelationshipActionListener() {

                    @Override
                    public void onActionSucced(final long userId, int newType) {
                        AddrBookManager.getInstance().updateRelationshipType(userId, newType);
                        user.getUserInfoBean().setRelationShipType(newType);
                        TTXInviteMsgManager.getInstance().remove(userId);
                        TTXImChatSnapShotManager.getInstance().removeChatSnapshot(userId);
                        // The history is cleared on the IM message thread, which owns the store.
                        TTXImMessageChannel.getInstance().postRunInMessageThread(new Runnable() {

                            @Override
                            public void run() {
                                TTXImMessageChannel.getInstance().clearHistoryMessage(userId);
                            }
                        });
                        activity.dismissLoading();
                        sendNotificationOnUiThread(FriendManagerNotificationNames.EVENT_REFUSE_FRIEND_DONE, user);
                    }

                    @Override
                    public void onActionFailed() {
                        activity.dismissLoading();
                        sendNotificationOnUiThread(FriendManagerNotificationNames.EVENT_REFUSE_FRIEND_FAIL, user);
                    }

                    @Override
                    public void onActionFailed(int errorCode) {
                        onActionFailed();
                    }
                });
    }
}
