/*
 * Drives FriendManageFacade's commands without showing the screen. Setup wires the app's
 * singletons for user ME, keeps ANNA as a local friend with a chat snapshot, and creates the
 * facade the way the activity would. It also registers a mediator that puts every friend-manage
 * event into a queue. Each test sends a command notification and takes the resulting events from
 * the queue in order, checking the event name and that the body is the very object sent. It also
 * checks that local friend state is unchanged after the server refuses. The facade is destroyed
 * and ANNA removed after each test.
 */
package com.zenvetix.ttx.module.friends.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.message.ChatMessage;
import com.fenvovel.ttx.data.message.Message;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.framework.handset.HandsetUtil;
import com.fenvovel.ttx.serviceproxy.DefaultServiceProxyFactory;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.app.configuration.ConfigurationManager;
import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.im.control.TTXImChatSnapShotManager;
import com.zenvetix.ttx.util.ContextManager;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zenvetix.ttx.AppRun;

import standin.server.StandInServer;

/**
 * The friend-manage screen's commands: each acts on the user it is given and reports back with
 * that user, and nothing changes locally until the server accepts the action.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendManageCommandsTest {

    /**
     * Fixed user ids: ME is the signed-in account, ANNA a local friend and BEN a user who is not a
     * friend.
     */
    private static final long ME = 750001;
    private static final long ANNA = 750002;
    private static final long BEN = 750003;

    private StandInServer server;
    private FriendManageActivity activity;
    private CommonFacade facade;
    /**
     * Events are added from whichever thread sends them and taken by the test; a blocking queue
     * lets nextEvent wait for events that come later.
     */
    private final BlockingQueue<INotification> events = new LinkedBlockingQueue<INotification>();

    @Before
    public void openFriendManageScreen() throws Exception {
        server = AppRun.server();
        Application app = RuntimeEnvironment.getApplication();
        HandsetUtil.getInstance().initContext(app);
        ContextManager.getInstance().init(app);
        AccountBean account = new AccountBean();
        // The account's user info comes from user(ME, 7), so the signed-in id is ME.
        account.setUserInfo(user(ME, 7).getUserInfoBean());
        ContextManager.getInstance().setAccount(new Account(account));
        // With ME = 750001 the token is token-750001.
        ContextManager.getInstance().setSsoToken("token-" + ME);
        ConfigurationManager.getInstance().initializeConfig(app);
        // The service proxy is initialised from the base URL that initializeConfig has just
        // loaded, so it must come after that call.
        DefaultServiceProxyFactory.getInstance().init(ConfigurationManager.getInstance().getServer().getAppBaseUrl());
        FriendManager.getInstance().initContext(app);
        FriendManager.getInstance().initMessageStorage(ME, null);
        // ANNA gets a friend entry and a chat snapshot, so the delete test can check that a
        // refused delete removes neither.
        FriendManager.getInstance().addFriend(user(ANNA, 1));
        TTXImChatSnapShotManager.getInstance().init(app);
        TTXImChatSnapShotManager.getInstance().saveChatSnapShot(messageFrom(ANNA));

        // The facade as FriendManageActivity finds or creates it.
        activity = Robolectric.buildActivity(FriendManageActivity.class).get();
        // The facade is keyed by the FRIEND_MANAGER name and the activity's hash code, so it is
        // the facade the activity would use. The activity is only created, not started, so its own
        // startup never runs here.
        facade = (CommonFacade) CommonFacade.findOrCreateFacade(activity, ActivityNames.FRIEND_MANAGER,
                activity.hashCode(), FriendManageFacade.class);
        // Listens for the list event and every done and fail event; each arrives in events in the
        // order it was sent.
        facade.registerMediator(new Mediator("events", null) {
            @Override
            public String[] listNotificationInterests() {
                return new String[] {FriendManagerNotificationNames.SHOW_FRIEND_LIST,
                    FriendManagerNotificationNames.EVENT_DELETE_FRIEND_DONE,
                    FriendManagerNotificationNames.EVENT_DELETE_FRIEND_FAIL,
                    FriendManagerNotificationNames.EVENT_ACCEPT_FRIEND_DONE,
                    FriendManagerNotificationNames.EVENT_ACCEPT_FRIEND_FAIL,
                    FriendManagerNotificationNames.EVENT_REFUSE_FRIEND_DONE,
                    FriendManagerNotificationNames.EVENT_REFUSE_FRIEND_FAIL,
                    FriendManagerNotificationNames.EVENT_SYNC_FRIEND_DONE,
                    FriendManagerNotificationNames.EVENT_SYNC_FRIEND_FAIL};
            }

            @Override
            public void handleNotification(INotification notification) {
                events.add(notification);
            }
        });
    }

    @After
    public void closeScreen() {
        // Undoes setup so the next test starts with no facade, no ANNA and no account, because the
        // singletons outlive a test.
        facade.destoryInstance();
        FriendManager.getInstance().deleteFriend(user(ANNA, 1));
        ContextManager.getInstance().clear();
    }

    @Test
    public void eachActionReportsItsUserAndKeepsLocalStateWhenServerRefuses() throws Exception {
        // The stand-in server has no /relationship endpoints yet, so it refuses every action.
        UserInfo anna = FriendManager.getInstance().findFriendById(ANNA);
        // Deleting ANNA: the fail event carries the same UserInfo that was passed in, and both the
        // friend entry and the chat snapshot remain.
        facade.sendNotification(FriendManagerNotificationNames.CMD_DELETE_FRIEND, anna);
        INotification deleted = nextEvent();
        assertEquals(FriendManagerNotificationNames.EVENT_DELETE_FRIEND_FAIL, deleted.getName());
        assertSame(anna, deleted.getBody());
        assertTrue(FriendManager.getInstance().isMyFriend(ANNA));
        assertNotNull(TTXImChatSnapShotManager.getInstance().getUserSnapshot(ANNA));

        // BEN is not a friend; his relationship value of 4 must be the same after a refused accept
        // and a refused refuse.
        UserInfo ben = user(BEN, 4);
        facade.sendNotification(FriendManagerNotificationNames.CMD_ACCEPT_FRIEND, ben);
        INotification accepted = nextEvent();
        assertEquals(FriendManagerNotificationNames.EVENT_ACCEPT_FRIEND_FAIL, accepted.getName());
        assertSame(ben, accepted.getBody());
        assertFalse(FriendManager.getInstance().isMyFriend(BEN));
        assertEquals(4, ben.getUserInfoBean().getRelationShipType());

        facade.sendNotification(FriendManagerNotificationNames.CMD_REFUSE_FRIEND, ben);
        INotification refused = nextEvent();
        assertEquals(FriendManagerNotificationNames.EVENT_REFUSE_FRIEND_FAIL, refused.getName());
        assertSame(ben, refused.getBody());
        assertEquals(4, ben.getUserInfoBean().getRelationShipType());
    }

    @Test
    public void startupShowsLocalFriendsThenSyncsOutdatedList() throws Exception {
        // Runs before startup; after it, the startup below both shows the list and tries a sync.
        FriendManager.getInstance().notifyRelationShipChange(null, 0);
        // What CommonMvcActivity.onCreate starts through the facade.
        facade.sendNotification("CMD_COMMON_STARTUP", activity);
        // Events come in order: first the local list is shown, with the activity as its body, then
        // the sync fails and ANNA is still a friend.
        INotification shown = nextEvent();
        assertEquals(FriendManagerNotificationNames.SHOW_FRIEND_LIST, shown.getName());
        assertSame(activity, shown.getBody());
        assertEquals(FriendManagerNotificationNames.EVENT_SYNC_FRIEND_FAIL, nextEvent().getName());
        assertTrue(FriendManager.getInstance().isMyFriend(ANNA));
    }

    private INotification nextEvent() throws InterruptedException {
        // Waits up to 30 seconds for the next event; a null after that fails the test with a
        // message instead of a later NullPointerException.
        INotification event = events.poll(30, TimeUnit.SECONDS);
        assertNotNull("no event from the command", event);
        return event;
    }

    /**
     * A UserInfo over a bean with the id, a nickname of user plus the id, and the given
     * relationship value; for example, user(750002, 1) is named user750002.
     */
    private static UserInfo user(long id, int relationship) {
        UserInfoBean bean = new UserInfoBean();
        bean.setUserId(id);
        bean.setNickName("user" + id);
        bean.setRelationShipType(relationship);
        return new UserInfo(bean);
    }

    /**
     * A chat message from sender to ME with content hi and create time 1000, used only to seed a
     * snapshot.
     */
    private static ChatMessage messageFrom(long sender) {
        MessageBean bean = new MessageBean();
        bean.setSender(String.valueOf(sender));
        bean.setReceivers(Collections.singletonList(String.valueOf(ME)));
        bean.setContent("hi");
        bean.setCreateTime(1000);
        return new ChatMessage(16, new Message(bean));
    }
}
