/*
 * Runs the reminder manager, the inner-message manager and the badge counter against a local test
 * server started once for the class. Each test first signs in a new anonymous account, so messages
 * added for me stay apart from other tests. The managers and the message center are singletons
 * whose state carries over between tests, so each test clears or measures that state first.
 * Queries are asynchronous: queryReminds and queryInner wait on a latch for the callback and fail
 * on a failure callback or after 20 seconds.
 */
package com.fenvovel.ttx.data.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.framework.message.ITnNotificationNames;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.zenvetix.ttx.module.common.TTXInnerMsgManager;
import com.zenvetix.ttx.module.common.TTXRemindMsgManager;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.zenvetix.ttx.AppRun;

import standin.server.StandInServer;

/** Unread counts of reminders and inner messages (query, read, delete, restart) and the menu badge count. */
@RunWith(RobolectricTestRunner.class)
public class MessageCountingTest {

    /**
     * The sender id given to the added messages, any id other than me.
     */
    private static final long OTHER_USER = 99L;

    private static StandInServer server;

    private Application app;

    private long me;

    @BeforeClass
    public static void startServer() {
        server = AppRun.server();
    }

    /** Starts the app as its first screen does and signs in a new account of the stand-in server. */
    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFlowUtil.loadResourceBeforeStartup(activity);
        String[] token = new String[1];
        // executeSync has run the handler by the time it returns, so token[0] is set or the assert
        // below fails. The array lets the lambda write the value out.
        NetworkTask.executeSync(new CreateAnonymousRequest(null), (request, response) ->
                token[0] = new CreateAnonymousrResponse(response).getAnonymousSsoToken());
        assertNotNull(token[0]);
        ContextManager.getInstance().setSsoToken(token[0]);
        // userId is the account that the added messages are addressed to.
        me = server.getAccountByToken(token[0]).userId;
    }

    @Test
    public void remindersCountUnreadUntilAllReadAndRestartKeepsTheStoredState() throws Exception {
        TTXRemindMsgManager reminds = TTXRemindMsgManager.getInstance();
        reminds.init(app);
        // The singleton may still hold reminders from earlier tests. Marking all read brings the
        // count to 0 before the two messages are added.
        reminds.setAllRead();
        server.addMessage(me, "14", OTHER_USER, "{\"actionType\":\"like\",\"nicknames\":[\"li\"]}");
        server.addMessage(me, "14", OTHER_USER, "{\"actionType\":\"reply\",\"content\":\"ok\"}");

        queryReminds(reminds);
        assertEquals(2, reminds.getUnReadMessageCount());
        // The front message must carry a reminder bean parsed from the JSON content added above.
        MessageBean front = reminds.getMessageListBean().getMessageList().get(0);
        assertNotNull(front.getRemindBean());

        // the server hands each message out once, so a second query adds nothing
        queryReminds(reminds);
        assertEquals(2, reminds.getUnReadMessageCount());

        // a query stores what it merged: a restart reads the two unread reminders back
        reminds.setAllRead();
        reminds.init(app);
        assertEquals(2, reminds.getUnReadMessageCount());

        reminds.setAllRead();
        assertEquals(0, reminds.getUnReadMessageCount());
        // store() writes the all-read state, so this init reads 0. The earlier setAllRead was
        // never stored, which is why the init before it read 2.
        reminds.store();
        reminds.init(app);
        assertEquals(0, reminds.getUnReadMessageCount());
    }

    @Test
    public void innerMessagesCountDownWhenReadOrDeletedAndArrivalIsAnnounced() throws Exception {
        TTXInnerMsgManager inner = TTXInnerMsgManager.getInstance();
        inner.init(app);
        // before takes in any inner messages an earlier test left in the singleton, so the counts
        // below are checked relative to it.
        int before = inner.getUnReadMessageCount();
        // addMessage returns a map holding the new message's id, which is used later to mark one
        // message read and delete the other.
        long first = ((Number) server.addMessage(me, "16", OTHER_USER, "welcome").get("id")).longValue();
        long second = ((Number) server.addMessage(me, "16", OTHER_USER, "news").get("id")).longValue();

        AtomicInteger announced = new AtomicInteger();
        Observer counter = (observable, data) -> announced.incrementAndGet();
        TNMessageCenter center = TNMessageCenter.defaultMessageCenter();
        // The default center is shared, so the observer is removed in finally to keep it from
        // counting in later tests.
        center.registerObserver(counter, ITnNotificationNames.NOTIFICATION_RECEIVE_MESSAGES);
        try {
            queryInner(inner);
            assertEquals(before + 2, inner.getUnReadMessageCount());
            // The query that brought two new messages posts one notification, not one per message.
            assertEquals(1, announced.get());

            queryInner(inner);
            // A query with nothing new posts no notification.
            assertEquals(1, announced.get());
        } finally {
            center.removeObserver(counter);
        }

        // Marking the first message read lowers the count by one. Deleting the second, still
        // unread, lowers it again.
        inner.setMsgRead(first);
        assertEquals(before + 1, inner.getUnReadMessageCount());
        inner.deleteMessage(second);
        assertEquals(before, inner.getUnReadMessageCount());
    }

    @Test
    public void badgeFollowsTheLastBadgeChangeAndSurvivesARestartOnceStored() {
        BadgeCountManager badge = BadgeCountManager.getInstance();
        // initContext loads the stored count, as the last step of this test shows.
        badge.initContext(app);
        TNMessageCenter center = TNMessageCenter.defaultMessageCenter();
        String badgeChange = ITnNotificationNames.NOTIFICATION_BADGE_COUNT_CHANGE;

        center.postNotification(badgeChange, 5);
        assertEquals(5, badge.getSystemNotificationBagdeCount());
        // The count is replaced, not added to: 5 followed by -2 gives 0, not 3, so a negative
        // value ends at zero.
        center.postNotification(badgeChange, -2);
        assertEquals(0, badge.getSystemNotificationBagdeCount());
        center.postNotification(badgeChange, 3L);
        // A Long counts like an int, but a String is ignored and the count stays at 3.
        center.postNotification(badgeChange, "7");
        assertEquals(3, badge.getSystemNotificationBagdeCount());

        // Stores 3. The 9 posted next is never stored, so initContext reads 3 back.
        badge.storeMessage();
        center.postNotification(badgeChange, 9);
        badge.initContext(app);
        assertEquals(3, badge.getSystemNotificationBagdeCount());
    }

    private static void queryReminds(TTXRemindMsgManager reminds) throws InterruptedException {
        // The callback may arrive on another thread. The latch holds the test until it comes, and
        // the one-element array carries the outcome out of the anonymous class.
        CountDownLatch done = new CountDownLatch(1);
        boolean[] ok = new boolean[1];
        reminds.queryRemindMessage(new TTXRemindMsgManager.IRemindMessageCallBack() {
            @Override
            public void success() {
                ok[0] = true;
                done.countDown();
            }

            @Override
            public void fail() {
                done.countDown();
            }
        });
        // await returns false when no callback came within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(ok[0]);
    }

    private static void queryInner(TTXInnerMsgManager inner) throws InterruptedException {
        // Same waiting scheme as queryReminds, applied to the inner-message query.
        CountDownLatch done = new CountDownLatch(1);
        boolean[] ok = new boolean[1];
        inner.queryInnerMessage(new TTXInnerMsgManager.IInnerMessageCallBack() {
            @Override
            public void success() {
                ok[0] = true;
                done.countDown();
            }

            @Override
            public void fail() {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(ok[0]);
    }
}
