/*
 * Signs a fresh anonymous account in and starts the count poll and PushMessageService as the
 * start-up would. The server then pushes typed messages onto the IM stream, and the tests check
 * what follows. Shown notifications are read through the shadow NotificationManager. Each one's
 * content PendingIntent saves a tap intent aimed at LocalNotificationHandler, and tapFor finds it
 * by its "extra.local.action" extra. Because pushes arrive asynchronously, awaitTap polls until
 * the notification exists, and notificationFor maps a tap intent back to its Notification by
 * identity. Hint pushes show nothing and are checked through the message managers' unread counts
 * instead.
 */
package com.zenvetix.ttx.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvovel.ttx.data.addressbook.AddressBook;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.messenger.MessageDownloadChannel;
import com.fenvovel.ttx.network.TNNetworkConfig;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.app.configuration.ConfigurationManager;
import com.zenvetix.ttx.module.common.TTXInnerMsgManager;
import com.zenvetix.ttx.module.common.TTXInviteMsgManager;
import com.zenvetix.ttx.module.common.TTXRemindMsgManager;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TTXMessageCountMonitor;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.server.StandInServer;

/**
 * The push service that the start-up starts listens on the IM stream: invitations, new
 * friends, coupons, contacts who joined and links become notifications whose taps carry the
 * action to run; count, reminder and invitation hints make the app fetch at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PushHandlingTest {

    /**
     * Fixed sender ids, compared later with the userId extra of the resulting tap intents.
     */
    private static final long ANNA = 830001;
    private static final long BEN = 830002;
    private static final long CARL = 830003;

    private StandInServer server;
    private Application app;
    /**
     * The signed-in account's id on the server. It is the recipient of every pushed message and
     * the key for waiting on its stream.
     */
    private long me;
    /**
     * The unread inner-message count before any push, so the count hint can be checked as a rise
     * of exactly one.
     */
    private int innerBefore;
    /**
     * Kept so the teardown destroys the same service instance that set-up started.
     */
    private ServiceController<PushMessageService> service;

    /**
     * Signs a new account in and starts what the start-up starts for it: the count poll and, from
     * continueAfterSplash, the push service.
     */
    @Before
    public void signInAndStartTheService() {
        // Closes any channel a previous test left open before this test opens its own stream.
        AppRun.closeChannel();
        server = AppRun.server();
        app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFlowUtil.loadResourceBeforeStartup(activity);
        // Makes ContextManager the token source of TNNetworkConfig, so the token stored by
        // setSsoToken below is the one requests use.
        TNNetworkConfig.getInstance().setSsoTokenProvider(ContextManager.getInstance());
        FriendManager.getInstance().initContext(app);
        String[] token = new String[1];
        NetworkTask.executeSync(new CreateAnonymousRequest(null, true), (request, response) ->
                token[0] = new CreateAnonymousrResponse(response).getAnonymousSsoToken());
        assertNotNull(token[0]);
        ContextManager.getInstance().setSsoToken(token[0]);
        // The server maps the token back to its account to give this user's id.
        me = server.getAccountByToken(token[0]).userId;
        TTXInnerMsgManager.getInstance().init(app);
        TTXRemindMsgManager.getInstance().init(app);
        // Marking reminders read and clearing invitations makes the later counts of exactly 1 come
        // only from this test's pushes.
        TTXRemindMsgManager.getInstance().setAllRead();
        TTXInviteMsgManager.getInstance().clear();
        innerBefore = TTXInnerMsgManager.getInstance().getUnReadMessageCount();
        // The static download-channel URL is set from the configured IM server before the service
        // opens the stream.
        MessageDownloadChannel.TARGET_URL = ConfigurationManager.getInstance().getServer().getImServerUrl();

        TTXMessageCountMonitor.getInstance().startRequestLoop();
        // startCommand(0, 1) delivers a start with flags 0 and start id 1.
        service = Robolectric.buildService(PushMessageService.class).create().startCommand(0, 1);
        // pushes reach only an app that holds the stream open
        assertTrue(AppRun.waitFor(() -> server.isImStreamOpen(me)));
    }

    @Test
    public void aContactJoinTextWithAnArrowBeforeTheNameStillGetsTheName() {
        AddressBook carl = new AddressBook();
        carl.setName("Carl");
        carl.setMobile("13800000003");
        // The hashed part sits after " -> ". The expected result keeps that prefix and replaces
        // only the angle-bracketed hash with the matching contact's name.
        String text = "News -> <" + StringUtil.MD5("13800000003") + "> joined TTX";
        assertEquals("News -> Carl joined TTX", PushMessageService.parseContactJoinMessage(text, Arrays.asList(carl)));
    }

    @After
    public void stopTheService() {
        // The service is destroyed and the poll stopped before the channel is closed, reversing
        // the set-up order.
        service.destroy();
        TTXMessageCountMonitor.getInstance().stopRequestLoop();
        // Closed again so no stream outlives the test.
        AppRun.closeChannel();
    }

    @Test
    public void namedPushesNotifyAboutFriendsAndFetchWhatTheyHint() {
        // An invitation added on the server arrives as a push. Its notification must carry the
        // fixed title "Friend request" with the invitation text as body, and the tap must carry
        // the sender as userId.
        server.addInvitation(ANNA, me, "Anna wants to be your friend");
        Intent invite = awaitTap("com.fenvovel.ttx.action.service.user.friend.invite.me");
        assertEquals(ANNA, invite.getLongExtra("userId", 0));
        Notification shown = notificationFor(invite);
        assertEquals("Friend request", title(shown));
        assertEquals("Anna wants to be your friend", text(shown));
        // Polled because the invited count is updated off the test thread.
        assertTrue(AppRun.waitFor(() -> TTXInviteMsgManager.getInstance().getInvitedCount() == 1));

        // Ben answers the user's own invitation: he becomes a friend
        FriendManager.getInstance().addInviting(user(BEN));
        // With Ben already listed as invited, a type "2" message from him must make him a friend
        // and put 2 in the notification-type extra.
        server.addMessage(me, "2", BEN, "Ben is now your friend");
        Intent newFriend = awaitTap("com.fenvovel.ttx.action.service.user.friend.new");
        assertEquals(BEN, newFriend.getLongExtra("userId", 0));
        assertEquals(2, newFriend.getIntExtra("extra.common.notification.type", 0));
        assertTrue(FriendManager.getInstance().isMyFriend(BEN));

        // a contact of the address book joined; the hash stands for the contact's name
        server.addMessage(me, "17", CARL, "<" + StringUtil.MD5("13800000003") + "> joined TTX");
        // Type "17" messages are contact joins; the bracketed hash is of the mobile number that
        // carl below carries.
        Intent joined = awaitTap("com.fenvovel.ttx.action.service.user.contact.join.ttx");
        assertEquals(CARL, joined.getLongExtra("userId", 0));
        // without contacts on the device the hash is dropped; with them it becomes the name
        assertEquals(" joined TTX", text(notificationFor(joined)));
        // The parse is then called directly with an explicit contact list, instead of through the
        // device's address book.
        AddressBook carl = new AddressBook();
        carl.setName("Carl");
        carl.setMobile("13800000003");
        AddressBook dora = new AddressBook();
        dora.setName("Dora");
        dora.setEmail("dora@example.com");
        // The upper-cased hash must still match, so the comparison ignores case. Dora has only an
        // email, so a hash of the email must match too.
        String byMobile = "<" + StringUtil.MD5("13800000003").toUpperCase() + "> joined TTX";
        String byMail = "<" + StringUtil.MD5("dora@example.com") + "> joined TTX";
        assertEquals("Carl joined TTX", PushMessageService.parseContactJoinMessage(byMobile, Arrays.asList(carl, dora)));
        assertEquals("Dora joined TTX", PushMessageService.parseContactJoinMessage(byMail, Arrays.asList(carl, dora)));

        // a reminder push fetches the reminders; a count hint polls the counts at once
        server.addMessage(me, "14", ANNA, "{\"actionType\":\"like\",\"nicknames\":[\"Anna\"]}");
        // A type "14" message with a JSON body is a reminder push. It shows no notification but
        // raises the unread reminder count from 0 to 1.
        assertTrue(AppRun.waitFor(() -> TTXRemindMsgManager.getInstance().getUnReadMessageCount() == 1));
        // After these two pushes, type "16" with text and type "7" with none, the inner unread
        // count must be exactly innerBefore + 1.
        server.addMessage(me, "16", 0, "welcome");
        server.addMessage(me, "7", 0, null);
        assertTrue(AppRun.waitFor(() -> TTXInnerMsgManager.getInstance().getUnReadMessageCount() == innerBefore + 1));
        // Three notifications in all: the invitation, the new friend and the contact join; the
        // hint pushes add none.
        assertEquals(3, notifications().size());
    }

    @Test
    public void payloadPushesNotifyCouponsWithTheirPlaceAndLinks() {
        // In the payload, "c" becomes the tap's couponId (3001) and "p" its poiId (1001); the
        // message text becomes the notification body.
        server.addMessage(me, "6", 0, "10% off at the roast duck", payload("t", 6, "c", 3001, "p", 1001));
        Intent coupon = awaitTap("com.fenvovel.ttx.action.view.coupondetail");
        assertEquals(3001, coupon.getLongExtra("couponId", 0));
        assertEquals(1001, coupon.getLongExtra("poiId", 0));
        assertEquals("10% off at the roast duck", text(notificationFor(coupon)));

        // a coupon without its place shows nothing, nor does a chat message (the chat channel's);
        // a link wins over a type. The stream hands them over in order.
        server.addMessage(me, "6", 0, "no place", payload("t", 6, "c", 3002));
        // Of these three, only the last may notify. The coupon without "p" is dropped, type "5" is
        // left to the chat channel, and the "u" key turns the third into a link even though "t"
        // says coupon.
        server.addMessage(me, "5", ANNA, "hi");
        server.addMessage(me, "6", 0, "read more", payload("u", "http://127.0.0.1/news", "t", 6, "c", 3003, "p", 1001));
        // Waiting for the link notification also shows the two earlier messages were handled,
        // since the stream delivers them in order.
        Intent link = awaitTap("com.fenvovel.ttx.action.url.redirect");
        assertEquals("http://127.0.0.1/news", link.getStringExtra("url"));
        // Link pushes get the fixed title "TTX news" and keep the message text as body.
        assertEquals("TTX news", title(notificationFor(link)));
        assertEquals("read more", text(notificationFor(link)));
        // Two in all: the first coupon and the link.
        assertEquals(2, notifications().size());
    }

    /**
     * Builds an ordered map from alternating keys and values, e.g. payload("t", 6, "c", 3001)
     * gives {t=6, c=3001}. The i + 1 bound drops a trailing key that has no value, and a
     * non-String key throws ClassCastException.
     */
    private static Map<String, Object> payload(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Builds the UserInfo that addInviting takes. The nickname is "user" followed by the id, e.g.
     * user830002 for BEN, with relationship type 1.
     */
    private static UserInfo user(long id) {
        UserInfoBean bean = new UserInfoBean();
        bean.setUserId(id);
        bean.setNickName("user" + id);
        bean.setRelationShipType(1);
        return new UserInfo(bean);
    }

    private java.util.List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads every notification the app posted, through the shadow of the system notification
        // manager.
        return shadowOf(manager).getAllNotifications();
    }

    /** The tap intent of the shown notification whose tap runs the action. */
    private Intent tapFor(String action) {
        for (Notification n : notifications()) {
            // getSavedIntent returns the intent the PendingIntent wraps, which is what a tap would
            // deliver.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            if (action.equals(tap.getStringExtra("extra.local.action"))) {
                return tap;
            }
        }
        // Null while the push has not yet produced a notification; awaitTap polls on this.
        return null;
    }

    private Intent awaitTap(String action) {
        // Polls because pushes are handled asynchronously; the action string serves as the failure
        // message.
        assertTrue(action, AppRun.waitFor(() -> tapFor(action) != null));
        // Looked up again because the polled condition only yields a boolean.
        Intent tap = tapFor(action);
        // every tap goes to the notification receiver, which runs the action
        assertEquals(LocalNotificationHandler.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    private Notification notificationFor(Intent tap) {
        for (Notification n : notifications()) {
            // Compared with ==, since the tap intent was taken from this same saved intent; an
            // equal but distinct intent would not match.
            if (shadowOf(n.contentIntent).getSavedIntent() == tap) {
                return n;
            }
        }
        return null;
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing extra into the string "null" instead of throwing, so a
        // missing title simply fails the equality check.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
