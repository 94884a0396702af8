package com.zenvetix.ttx.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.fenvovel.ttx.data.protocol.beans.InvitedMsgBean;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.network.TNNetworkConfig;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TTXMessageCountMonitor;

import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The unread-count poll that start-up starts (MessageCount, then the invitations, reminders
 * and inner messages it counts) and the push hints that fetch at once; the counts the home badges
 * add up.
 */
@RunWith(RobolectricTestRunner.class)
public class UnreadCountPollingTest {

    private static final long OTHER_USER = 99L;

    private StandInServer server;
    private long me;
    private int innerBefore;

    /** Signs a new account in and loads its message stores as start-up does for a signed-in user. */
    @Before
    public void signIn() {
        server = AppRun.server();
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFlowUtil.loadResourceBeforeStartup(activity);
        TNNetworkConfig.getInstance().setSsoTokenProvider(ContextManager.getInstance());
        String[] token = new String[1];
        NetworkTask.executeSync(new CreateAnonymousRequest(null, true), (request, response) ->
                token[0] = new CreateAnonymousrResponse(response).getAnonymousSsoToken());
        assertNotNull(token[0]);
        ContextManager.getInstance().setSsoToken(token[0]);
        me = server.getAccountByToken(token[0]).userId;
        TTXInnerMsgManager.getInstance().init(app);
        TTXRemindMsgManager.getInstance().init(app);
        TTXRemindMsgManager.getInstance().setAllRead();
        TTXInviteMsgManager.getInstance().clear();
        innerBefore = TTXInnerMsgManager.getInstance().getUnReadMessageCount();
    }

    @After
    public void stopPolling() {
        TTXMessageCountMonitor.getInstance().stopRequestLoop();
    }

    @Test
    public void startupPollFetchesEveryKindTheServerCounts() {
        server.addInvitation(OTHER_USER, me, "we met at the cafe");
        server.addMessage(me, "14", OTHER_USER, "{\"actionType\":\"like\",\"nicknames\":[\"li\"]}");
        server.addMessage(me, "16", OTHER_USER, "welcome");
        AtomicInteger invites = new AtomicInteger();
        Observer counter = (observable, data) -> invites.incrementAndGet();
        TNMessageCenter.defaultMessageCenter().registerObserver(counter, "ttx.notification.receive.friends.invite");
        try {
            // start-up starts the loop; its first poll runs at once
            TTXMessageCountMonitor.getInstance().startRequestLoop();
            assertTrue(AppRun.waitFor(() -> invites.get() == 1
                    && TTXRemindMsgManager.getInstance().getUnReadMessageCount() == 1
                    && TTXInnerMsgManager.getInstance().getUnReadMessageCount() == innerBefore + 1));
        } finally {
            TNMessageCenter.defaultMessageCenter().removeObserver(counter);
        }

        InvitedMsgBean invite = TTXInviteMsgManager.getInstance().getInviteMsgList().get(0);
        assertEquals(OTHER_USER, invite.getUserId());
        assertEquals("we met at the cafe", invite.getComment());
        assertEquals(1, invites.get());
        // what was fetched is read on the server; the invitation stays until it is answered
        assertTrue(AppRun.waitFor(() -> unreadOnServer("14") == 0 && unreadOnServer("16") == 0));
        assertEquals(1, server.getPendingInvitations(me).size());
    }

    @Test
    public void pushHintsFetchAtOnceAndStopWithTheLoop() throws Exception {
        server.addMessage(me, "16", OTHER_USER, "welcome");
        TTXMessageCountMonitor.getInstance().startRequestLoop();
        assertTrue(AppRun.waitFor(() -> TTXInnerMsgManager.getInstance().getUnReadMessageCount() == innerBefore + 1));

        // the next poll is five minutes away; each push hint asks without waiting for it
        server.addMessage(me, "14", OTHER_USER, "{\"actionType\":\"reply\",\"content\":\"ok\"}");
        TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.message.remind.update", null);
        assertTrue(AppRun.waitFor(() -> TTXRemindMsgManager.getInstance().getUnReadMessageCount() == 1));

        server.addInvitation(OTHER_USER, me, "hello");
        TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.message.friend.invite.update", null);
        assertTrue(AppRun.waitFor(() -> TTXInviteMsgManager.getInstance().getInvitedCount() == 1));

        server.addMessage(me, "16", OTHER_USER, "news");
        TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.message.count.request.hint", null);
        assertTrue(AppRun.waitFor(() -> TTXInnerMsgManager.getInstance().getUnReadMessageCount() == innerBefore + 2));

        // the exit stops the loop, and hints are then ignored
        TTXMessageCountMonitor.getInstance().stopRequestLoop();
        server.addMessage(me, "16", OTHER_USER, "later");
        TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.message.count.request.hint", null);
        Thread.sleep(1000);
        assertEquals(1, unreadOnServer("16"));
        assertEquals(innerBefore + 2, TTXInnerMsgManager.getInstance().getUnReadMessageCount());
    }

    private int unreadOnServer(String type) {
        int count = 0;
        List<Map<String, Object>> messages = server.getMessages(me);
        for (Map<String, Object> m : messages) {
            if (type.equals(m.get("name")) && Boolean.TRUE.equals(m.get("new"))) {
                count++;
            }
        }
        return count;
    }
}
