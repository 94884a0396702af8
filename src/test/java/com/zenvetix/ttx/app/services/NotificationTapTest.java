/*
 * Drives the notification receiver LocalNotificationHandler the way a tapped notification would:
 * it broadcasts an intent carrying an action string, a userId extra and, optionally, a
 * notification id, then reads which activity the application started. Set-up boots the server
 * through AppRun, loads start-up resources and empties the FlowRedirector. Teardown drops the
 * token, empties the FlowRedirector again and calls EarlierApps.forget, so no stored intent
 * survives from one test to the next. The two tests split on app state. A running, signed-in app
 * routes straight to the target screen. Otherwise the entry screen opens and the tap intent stays
 * parked in FlowRedirector.
 */
package com.zenvetix.ttx.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.content.pm.ResolveInfo;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.EarlierApps;
import com.zenvetix.ttx.app.MainApplication;
import com.zenvetix.ttx.app.TTXFilterActivity;
import com.zenvetix.ttx.module.coupondetail.CouponDetailActivity;
import com.zenvetix.ttx.module.entry.EntryActivity;
import com.zenvetix.ttx.module.im.chat.TTXImChatActivity;
import com.zenvetix.ttx.module.im.historychat.TTXImHistoryChatListActivity;
import com.zenvetix.ttx.module.poi.detail.PoiDetailActivity;
import com.zenvetix.ttx.module.profile.UserProfileActivity;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tap on one of the app's notifications opens the notified screen, or the entry screen first. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    /**
     * Prefix of every action string. The route table and the tests append suffixes such as "talk",
     * and tap hands the full string to the receiver in the "extra.local.action" extra.
     */
    private static final String ACTION = "com.fenvovel.ttx.action.";

    private Application app;

    @Before
    public void startApp() {
        // Called before anything else so the server is up before signIn sends its
        // anonymous-account request through NetworkTask.
        AppRun.server();
        app = RuntimeEnvironment.getApplication();
        // A plain set-up Activity only supplies the activity that loadResourceBeforeStartup takes;
        // none of the app's own screens is launched.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFlowUtil.loadResourceBeforeStartup(activity);
        // A flow left by an earlier test would make hasData true and break the assertions that
        // read it.
        FlowRedirector.getInstance().clearData();
    }

    @After
    public void signOut() {
        // Clearing the token signs the user out, so every test starts signed out and calls signIn
        // where it needs a user.
        ContextManager.getInstance().setSsoToken(null);
        FlowRedirector.getInstance().clearData();
        EarlierApps.forget();
    }

    @Test
    public void tapOnARunningSignedInAppStartsTheNotifiedScreenWithTheNotificationsExtras() {
        // Both are needed for direct routing: a token from signIn and the app marked as started.
        // Without either, the receiver takes the entry-screen path checked by the other test.
        signIn();
        MainApplication.getInstance().startApp();
        // Each row pairs an action suffix with the activity class the started intent must resolve
        // to; the three friend-related actions all resolve to UserProfileActivity.
        Object[][] routes = {
            {"view.coupondetail", CouponDetailActivity.class},
            {"view.poidetail", PoiDetailActivity.class},
            {"talk", TTXImChatActivity.class},
            {"im.list", TTXImHistoryChatListActivity.class},
            {"service.user.friend.new", UserProfileActivity.class},
            {"service.user.friend.invite.me", UserProfileActivity.class},
            {"service.user.contact.join.ttx", UserProfileActivity.class},
            {"url.redirect", TTXFilterActivity.class},
        };
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The counter is incremented before each notify, so ids run from 4101 to 4108 and every
        // route gets its own notification for the removal check.
        int notificationId = 4100;
        for (Object[] route : routes) {
            String action = ACTION + route[0];
            notificationId++;
            // An empty Notification is posted under the id only so the test can show that the tap
            // removes it.
            notifications.notify(notificationId, new Notification());

            tap(action, notificationId);

            // getNextStartedActivity consumes the recorded intent, so each loop pass sees only the
            // activity started by its own tap.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(action, started);
            assertEquals(action, started.getAction());
            // The userId extra that tap puts must arrive unchanged; the default of 0 makes a
            // missing extra fail as well.
            assertEquals(77L, started.getLongExtra("userId", 0));
            // The receiver is not an activity, and an activity started from a non-activity context
            // needs FLAG_ACTIVITY_NEW_TASK.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // Resolving through the package manager checks the target by manifest matching, which
            // also covers an intent that names only an action.
            ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
            assertNotNull(action, target);
            assertEquals(action, ((Class<?>) route[1]).getName(), target.activityInfo.name);
            // the tapped notification is gone and the flow is used up
            assertNull(shadowOf(notifications).getNotification(notificationId));
            // After direct routing no intent may stay parked for a later screen.
            assertFalse(FlowRedirector.getInstance().hasData());
        }
    }

    @Test
    public void tapWhenTheAppIsNotRunningOrSignedOutOpensTheEntryScreenAndKeepsTheFlow() {
        // not running (nothing has started the app in this process), though a token is stored
        signIn();
        // Passing -1 makes tap leave out the notification-id extra, because nothing was posted for
        // this tap.
        tap(ACTION + "talk", -1);
        assertEntryStartedWithKeptFlow(ACTION + "talk");

        // running, but signed out
        FlowRedirector.getInstance().clearData();
        ContextManager.getInstance().setSsoToken(null);
        // The app is started without a token, so it is running but signed out, and the tap must
        // still go to the entry screen.
        MainApplication.getInstance().startApp();
        tap(ACTION + "im.list", -1);
        assertEntryStartedWithKeptFlow(ACTION + "im.list");
    }

    private void assertEntryStartedWithKeptFlow(String action) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(EntryActivity.class.getName(), started.getComponent().getClassName());
        // Only these three flag bits are compared; masking ignores any other flags the receiver
        // adds.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, started.getFlags() & flags);
        // A null here proves exactly one activity was started: the entry screen, and not also the
        // target screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        // the first screen after the start-up takes the flow from here (CommonActivity.handleRedirection)
        assertTrue(FlowRedirector.getInstance().hasData());
        // The parked intent must carry the same action and userId that tap sent.
        Intent kept = FlowRedirector.getInstance().getIntnet();
        assertEquals(action, kept.getAction());
        assertEquals(77L, kept.getLongExtra("userId", 0));
    }

    /** The broadcast that a notification's PendingIntent sends when the user taps it. */
    private void tap(String action, int notificationId) {
        // The explicit component sends the broadcast straight to the receiver, like the saved
        // intents of the notifications checked in PushHandlingTest.
        Intent intent = new Intent(app, LocalNotificationHandler.class);
        intent.putExtra("extra.local.action", action);
        intent.putExtra("userId", 77L);
        if (notificationId != -1) {
            intent.putExtra("extra.common.notification.id", notificationId);
        }
        // AppRun.idle runs the queued broadcast, so its result can be read as soon as tap returns.
        app.sendBroadcast(intent);
        AppRun.idle();
    }

    private void signIn() {
        // A one-element array lets the callback store the token, since a lambda cannot assign a
        // local variable.
        String[] token = new String[1];
        NetworkTask.executeSync(new CreateAnonymousRequest(null), (request, response) ->
                token[0] = new CreateAnonymousrResponse(response).getAnonymousSsoToken());
        assertNotNull(token[0]);
        // The stored token is what the receiver treats as signed in.
        ContextManager.getInstance().setSsoToken(token[0]);
    }
}
