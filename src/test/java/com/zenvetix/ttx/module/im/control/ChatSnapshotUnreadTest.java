/*
 * Exercises TTXImChatSnapShotManager on its own, without network or history. Setup signs a fixed
 * account in locally, registers two friends, passes null as message storage and initialises the
 * manager. Tests feed it ChatMessage objects from message() and read back the unread count, the
 * list order and single snapshots. The two ids helpers write id lists as space-separated strings,
 * so order and content can be compared in one assertEquals.
 */
package com.zenvetix.ttx.module.im.control;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.message.ChatMessage;
import com.fenvovel.ttx.data.message.Message;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.data.user.UserInfo;
import com.zenvetix.ttx.module.im.model.TTXImChatSnapshot;
import com.zenvetix.ttx.util.ContextManager;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat list and its unread badge: one entry per friend holding the last message, unread when
 * that message came from the friend and was not read, kept across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSnapshotUnreadTest {

    private static final long ME = 740001;
    private static final long ANNA = 740002;
    private static final long BEN = 740003;
    /**
     * Never added as a friend, so the manager neither lists nor counts it.
     */
    private static final long STRANGER = 740004;

    /**
     * Status values the snapshot manager reads from each message.
     */
    private static final int SENDING = 1;
    private static final int READ = 8;
    private static final int UNREAD = 16;

    private Application app;
    private TTXImChatSnapShotManager snapshots;

    @Before
    public void signInWithTwoFriends() {
        app = RuntimeEnvironment.getApplication();
        ContextManager.getInstance().init(app);
        AccountBean account = new AccountBean();
        account.setUserInfo(user(ME).getUserInfoBean());
        ContextManager.getInstance().setAccount(new Account(account));
        ContextManager.getInstance().setSsoToken("token/" + ME);
        FriendManager.getInstance().initContext(app);
        // Null storage: only snapshots are under test, no message history.
        FriendManager.getInstance().initMessageStorage(ME, null);
        FriendManager.getInstance().addFriend(user(ANNA));
        FriendManager.getInstance().addFriend(user(BEN));
        snapshots = TTXImChatSnapShotManager.getInstance();
        snapshots.init(app);
    }

    @After
    public void signOut() {
        // The friend manager is a singleton, so the friends are removed for the next test.
        FriendManager.getInstance().deleteFriend(user(ANNA));
        FriendManager.getInstance().deleteFriend(user(BEN));
        ContextManager.getInstance().clear();
    }

    @Test
    public void countsFriendsWhoseLastMessageIsUnread() {
        // Creation times rise, so each message is newer than the one before.
        snapshots.saveChatSnapShot(message(UNREAD, ANNA, ME, "are you there?", 1000));
        snapshots.saveChatSnapShot(message(UNREAD, ANNA, ME, "hello?", 2000));
        snapshots.saveChatSnapShot(message(UNREAD, BEN, ME, "lunch?", 3000));
        snapshots.saveChatSnapShot(message(UNREAD, STRANGER, ME, "buy now", 4000));
        // Two unread from Anna count once; the stranger is neither counted nor listed.
        assertEquals(2, snapshots.getUnReadChatSnapCount());
        // The list is newest first: Ben's message at 3000 comes before Anna's at 2000.
        assertEquals(ids(BEN, ANNA), ids(snapshots.getChatSnapShots()));
        assertEquals("hello?", snapshots.getUserSnapshot(ANNA).getMessage());

        // Reading Ben's message, then answering Anna, leaves nothing unread.
        snapshots.saveChatSnapShot(message(READ, BEN, ME, "lunch?", 3000));
        // My own message at 5000 moves Anna to the top and is not counted as unread.
        snapshots.saveChatSnapShot(message(SENDING, ME, ANNA, "yes, here", 5000));
        assertEquals(0, snapshots.getUnReadChatSnapCount());
        assertEquals(ids(ANNA, BEN), ids(snapshots.getChatSnapShots()));
    }

    @Test
    public void keepsTheListAcrossARestartAndFailsWhatWasStillSending() {
        snapshots.saveChatSnapShot(message(UNREAD, ANNA, ME, "call me", 1000));
        snapshots.saveChatSnapShot(message(SENDING, ME, BEN, "on my way", 2000));
        // store writes the list to the app, and init reloads it, as a restart does.
        snapshots.store(app);
        snapshots.init(app);
        // As at start-up: what was still being sent when the app stopped is shown as failed.
        snapshots.setAllSendingSnapshotStatusToFail();

        assertEquals(1, snapshots.getUnReadChatSnapCount());
        TTXImChatSnapshot anna = snapshots.getUserSnapshot(ANNA);
        assertEquals("call me", anna.getMessage());
        assertEquals(1000, anna.getMessageTime());
        // 4 is the failed status that the comment above describes.
        assertEquals(4, snapshots.getUserSnapshot(BEN).getMessageStatus());
    }

    private static UserInfo user(long id) {
        UserInfoBean bean = new UserInfoBean();
        bean.setUserId(id);
        bean.setNickName("user" + id);
        bean.setRelationShipType(1);
        return new UserInfo(bean);
    }

    /**
     * Builds a message with one receiver; sender and receiver ids are strings, as MessageBean
     * holds them.
     */
    private static ChatMessage message(int status, long from, long to, String text, long time) {
        MessageBean bean = new MessageBean();
        bean.setSender(String.valueOf(from));
        bean.setReceivers(Collections.singletonList(String.valueOf(to)));
        bean.setContent(text);
        bean.setCreateTime(time);
        return new ChatMessage(status, new Message(bean));
    }

    /**
     * Both ids helpers write each id followed by a space, so their outputs compare equal for the
     * same order.
     */
    private static String ids(long... ids) {
        StringBuilder sb = new StringBuilder();
        for (long id : ids) {
            sb.append(id).append(' ');
        }
        return sb.toString();
    }

    private static String ids(List<TTXImChatSnapshot> list) {
        StringBuilder sb = new StringBuilder();
        for (TTXImChatSnapshot snapshot : list) {
            sb.append(snapshot.getUseId()).append(' ');
        }
        return sb.toString();
    }
}
