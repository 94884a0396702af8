/*
 * Checks how TTXImChatMessageChannel brings chat messages into the app. Setup signs an anonymous
 * account in over the network, adds two local friends, opens SQLite message storage and the
 * snapshot manager, and points the download channel at the configured IM server. Each test opens
 * the singleton channel, has the server add messages, and then polls three things: the per-friend
 * history read on the message thread, the server's "new" flags, and the notification posted with
 * id 1. signOut marks every chat read before closing the channel, so unread counts left in the
 * singleton do not carry into the next test.
 */
package com.zenvetix.ttx.module.im.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvovel.ttx.config.TNAppStoragePathConfig;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.message.IChatMessage;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.store.message.SqlLiteMessageStorage;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.messenger.IMessageSessionListener;
import com.fenvovel.ttx.messenger.MessageDownloadChannel;
import com.fenvovel.ttx.network.TNNetworkConfig;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.app.configuration.ConfigurationManager;
import com.zenvetix.ttx.module.im.chat.ChatWithFriendTest;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.network.protocal.UserSelfProfileRequest;
import com.zenvetix.ttx.network.protocal.UserSelfProfileResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Chat messages reach the app from the unread pull made on connecting and from the IM
 * stream; they are stored per friend in SQLite and announced by a notification that opens the
 * talk (one friend) or the chat list (several).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatReceivingTest {

    /**
     * Message status values as they are stored in history.
     */
    private static final int READ = 8;
    private static final int UNREAD = 16;

    private StandInServer server;
    private Application app;
    private long me;
    private final long anna = 820001;
    private final long ben = 820002;
    /**
     * Never added as a friend, so messages from this id are stored but never notified.
     */
    private final long stranger = 820003;

    /** Signs a new account in with two friends and opens its chat store, as start-up does. */
    @Before
    public void signInWithTwoFriends() {
        // Closes any channel an earlier test left open before the new sign-in.
        AppRun.closeChannel();
        server = AppRun.server();
        app = RuntimeEnvironment.getApplication();
        // loadResourceBeforeStartup needs a real activity, so one is built and set up.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFlowUtil.loadResourceBeforeStartup(activity);
        TNNetworkConfig.getInstance().setSsoTokenProvider(ContextManager.getInstance());
        TNAppStoragePathConfig.initWithContext(app);
        FriendManager.getInstance().initContext(app);
        // One-element arrays let the response lambdas hand their results back; executeSync has run
        // the callback by the next line.
        String[] token = new String[1];
        NetworkTask.executeSync(new CreateAnonymousRequest(null, true), (request, response) ->
                token[0] = new CreateAnonymousrResponse(response).getAnonymousSsoToken());
        assertNotNull(token[0]);
        // The token is stored before the profile request, because ContextManager is the token
        // provider set above.
        ContextManager.getInstance().setSsoToken(token[0]);
        UserInfoBean[] profile = new UserInfoBean[1];
        NetworkTask.executeSync(new UserSelfProfileRequest(), (request, response) ->
                profile[0] = new UserSelfProfileResponse(response).getUserInfo());
        AccountBean accountBean = new AccountBean();
        accountBean.setUserInfo(profile[0]);
        ContextManager.getInstance().setAccount(new Account(accountBean));
        me = profile[0].getUserId();

        // The storage file path is derived from the user id, so each account gets its own chat
        // database.
        FriendManager.getInstance().initMessageStorage(me, SqlLiteMessageStorage.findOrCreateStorage(
                FriendManager.getChartMessageStoragePath(me)));
        FriendManager.getInstance().addFriend(friend(anna, "Anna"));
        FriendManager.getInstance().addFriend(friend(ben, "Ben"));
        TTXImChatSnapShotManager.getInstance().init(app);
        // The download channel's static target is set to the configured IM server, which is where
        // the unread pull goes.
        MessageDownloadChannel.TARGET_URL = ConfigurationManager.getInstance().getServer().getImServerUrl();
    }

    @After
    public void signOut() {
        TTXImMessageChannel.getInstance().setCurrentTalkUser(0, null);
        // the user reads every chat, which also clears the channel's unread counts per friend
        if (FriendManager.getInstance().getMessageStorage() != null) {
            for (long friend : new long[] {anna, ben, stranger}) {
                TTXImMessageChannel.getInstance().setAllMessageRead(friend);
            }
        }
        AppRun.closeChannel();
    }

    @Test
    public void unreadChatsArePulledOnConnectAndLaterOnesComeOnTheStream() {
        // Added before the channel opens, so this message can only arrive through the pull made on
        // connecting.
        server.addMessage(me, "5", anna, "are you there?");

        // start-up opens the channel: it pulls what came while the app was away, then listens
        TTXImMessageChannel.getInstance().open();
        assertTrue(AppRun.waitFor(() -> history(anna).size() == 1));
        IChatMessage first = history(anna).get(0);
        assertEquals("are you there?", first.getMessageContent().getMessageBean().getContent());
        // With no talk open, the message is stored as unread.
        assertEquals(UNREAD, first.getMessageStatus());
        // After the pull, the server no longer flags any chat message as new.
        assertTrue(AppRun.waitFor(() -> unreadOnServer() == 0));
        assertTrue(AppRun.waitFor(() -> notification() != null));
        assertEquals("com.fenvovel.ttx.action.talk", tapIntent().getStringExtra("extra.local.action"));
        assertEquals(anna, tapIntent().getLongExtra("extra.talk.receiver", 0));
        assertEquals("Anna", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("are you there?", text());

        // the stream is open now: a new message arrives on it
        assertTrue(server.isImStreamOpen(me));
        server.addMessage(me, "5", anna, "hello?");
        assertTrue(AppRun.waitFor(() -> history(anna).size() == 2));
        assertEquals("hello?", history(anna).get(1).getMessageContent().getMessageBean().getContent());
        assertEquals("hello?", TTXImChatSnapShotManager.getInstance().getUserSnapshot(anna).getMessage());
        // The wait's result is ignored; the next line asserts the same text, so a timeout fails
        // showing the text actually shown.
        AppRun.waitFor(() -> "2 new messages".equals(text()));
        assertEquals("2 new messages", text());

        // a second friend writes: the notification now opens the chat list
        server.addMessage(me, "5", ben, "lunch?");
        assertTrue(AppRun.waitFor(() -> history(ben).size() == 1));
        // Anna's two messages and Ben's one make the three, from two friends.
        AppRun.waitFor(() -> "2 friends sent you 3 new messages".equals(text()));
        assertEquals("2 friends sent you 3 new messages", text());
        assertEquals("com.fenvovel.ttx.action.im.list", tapIntent().getStringExtra("extra.local.action"));
    }

    @Test
    public void theOpenTalkGetsItsMessagesReadAndStrangersAreStoredWithoutNotice() {
        List<IChatMessage> shown = new ArrayList<IChatMessage>();
        // Anna's talk is marked open before the channel starts, so her messages go to this
        // listener and are stored as read.
        TTXImMessageChannel.getInstance().setCurrentTalkUser(anna, new IMessageSessionListener() {
            @Override
            public void onNewMessage(IChatMessage message) {
                // The listener is called on the channel's thread, so the list is guarded by its
                // own lock on both sides.
                synchronized (shown) {
                    shown.add(message);
                }
            }

            @Override
            public void onSuccedSendMessage(IChatMessage message) {
            }

            @Override
            public void onFailSendMessage(IChatMessage message) {
            }
        });
        TTXImMessageChannel.getInstance().open();
        // Waiting for the stream makes both messages below arrive on it, not through the pull.
        assertTrue(AppRun.waitFor(() -> server.isImStreamOpen(me)));

        // The stranger's message is stored first, so the check for no notification also covers it.
        server.addMessage(me, "5", stranger, "buy now");
        assertTrue(AppRun.waitFor(() -> history(stranger).size() == 1));
        server.addMessage(me, "5", anna, "see you at six");
        assertTrue(AppRun.waitFor(() -> history(anna).size() == 1));
        assertEquals(READ, history(anna).get(0).getMessageStatus());
        assertTrue(AppRun.waitFor(() -> {
            synchronized (shown) {
                return shown.size() == 1;
            }
        }));
        // The listener got the same message that was stored.
        assertEquals("see you at six", shown.get(0).getMessageContent().getMessageBean().getContent());
        // neither the open talk nor a stranger raises a notification
        assertNull(notification());
    }

    /** Read on the channel's thread, which writes the store meanwhile (see ChatWithFriendTest). */
    private List<IChatMessage> history(long friend) {
        return ChatWithFriendTest.history(friend);
    }

    /**
     * Counts messages to me on the server named "5" that are still flagged new.
     */
    private int unreadOnServer() {
        int count = 0;
        for (Map<String, Object> m : server.getMessages(me)) {
            if ("5".equals(m.get("name")) && Boolean.TRUE.equals(m.get("new"))) {
                count++;
            }
        }
        return count;
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing was posted with id 1.
        return shadowOf(manager).getNotification(1);
    }

    private String text() {
        Notification n = notification();
        // Null-safe, so waits can poll before any notification exists.
        CharSequence text = n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }

    private Intent tapIntent() {
        // Reads the intent wrapped in the notification's PendingIntent through its Robolectric
        // shadow.
        return shadowOf(notification().contentIntent).getSavedIntent();
    }

    /**
     * Builds a UserInfo with the given id, name and relationship type 1, the form addFriend takes
     * here.
     */
    private static UserInfo friend(long id, String name) {
        UserInfoBean bean = new UserInfoBean();
        bean.setUserId(id);
        bean.setNickName(name);
        bean.setRelationShipType(1);
        return new UserInfo(bean);
    }
}
