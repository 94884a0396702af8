/*
 * Each test builds a signed-in home screen the way the start-up would, using a token issued by the
 * server. It then drives one way out of the app and checks what the exit leaves behind: the
 * finishing screen, MainApplication.isExit, the stored session and badge count, and the event log
 * reaching the server. openHome and endTheApp wrap every test by zeroing the exit counter and
 * removing earlier applications' token listeners, so these tests never reach the exit that ends
 * the process. Work done on other threads is awaited by polling through AppRun.waitFor.
 */
package com.zenvetix.ttx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.EarlierApps;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.ShadowLegacyToast;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.common.TTXInnerMsgManager;
import com.zenvetix.ttx.module.home.HomeActivity;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TimerUtil;
import com.fenvovel.ttx.data.message.BadgeCountManager;
import com.fenvovel.ttx.framework.message.ITnNotificationNames;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

import standin.server.StandInServer;

/** Exit (menu, double back on home, an hour in the background, a refused token) stores the managers and sends the logs. */
@RunWith(RobolectricTestRunner.class)
public class AppExitTest {

    /**
     * Obtained through AppRun.server; the tests use it to expire the token and to read the event
     * logs it has received.
     */
    private StandInServer server;

    private Application app;

    private String token;

    private ActivityController<HomeActivity> controller;

    private HomeActivity home;

    private Field exitTimes;

    @Before
    public void openHome() throws ReflectiveOperationException {
        // MainApplication.exit ends the process (System.exit) on every fifth exit or a forced one:
        // the count starts at 0 in each test, only this test's application listens for a refused
        // token, and no test makes more than one exit nor a forced one
        exitTimes = MainApplication.class.getDeclaredField("exitTimes");
        exitTimes.setAccessible(true);
        exitTimes.setInt(null, 0);

        // This must run before startApp below, or a token refused in this test would also reach
        // the listeners of earlier applications and count extra exits.
        EarlierApps.forget();
        server = AppRun.server();
        AppRun.placeDevice(AppRun.BEIJING_LAT, AppRun.BEIJING_LON);
        app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFlowUtil.loadResourceBeforeStartup(activity);
        // A one-element array lets the callback lambda pass the token out; the assertion fails the
        // setup if no token came back.
        String[] issued = new String[1];
        NetworkTask.executeSync(new CreateAnonymousRequest(null), (request, response) ->
                issued[0] = new CreateAnonymousrResponse(response).getAnonymousSsoToken());
        assertNotNull(issued[0]);
        token = issued[0];
        ContextManager.getInstance().setSsoToken(token);
        // what the start-up does before the home screen (EntryActivity, StartupAsyncTask): here
        // for this test's application, as the managers still hold the one of an earlier test
        TTXLocationManager.getInstance().initLocationService(app);
        MainApplication.getInstance().startApp();
        ActivityFlowUtil.loadResource(activity);
        MemoryScavenger.getInstance().start();
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent().setClassName(app, ActivityNames.HOME));
        home = controller.setup().get();
        AppRun.idle();
    }

    /**
     * Undoes each piece of static state that openHome set, since managers and the message center
     * outlive the test's application.
     */
    @After
    public void endTheApp() throws ReflectiveOperationException {
        exitTimes.setInt(null, 0);
        MemoryScavenger.getInstance().stop();
        ContextManager.getInstance().setSsoToken(null);
        EarlierApps.forget();
        TimerUtil.exit();
    }

    @Test
    public void menuExitStoresTheManagersClosesTheScreensAndSendsTheLogs() throws Exception {
        // A unique run value lets awaitLog pick this test's event out of every log the server
        // holds.
        String run = "exit-" + System.nanoTime();
        ClientLogger.logTtxEvent("UI", "TAP", app, "run", run);
        // The badge count is 6 before the exit, so the later check can tell the stored value apart
        // from the 1 posted afterwards.
        TNMessageCenter.defaultMessageCenter().postNotification(ITnNotificationNames.NOTIFICATION_BADGE_COUNT_CHANGE, 6);

        // the menu's Exit item (CommonActivity.MENU_ID_EXIT)
        shadowOf(home).clickMenuItem(100);

        assertTrue(home.isFinishing());
        assertTrue(MainApplication.getInstance().isExit());
        // the session is stored first and cleared last, after every other manager
        assertNull(ContextManager.getInstance().getSsoToken());
        // Reloading the stored session into ContextManager shows that the exit saved the token
        // before it cleared it in memory.
        ContextManager.getInstance().init(app);
        assertEquals(token, ContextManager.getInstance().getSsoToken());
        // The logs leave on another thread, so this waits until the server has the event.
        awaitLog(run);
        // the badge count was stored before memory was cleared: a new start reads it back
        TNMessageCenter.defaultMessageCenter().postNotification(ITnNotificationNames.NOTIFICATION_BADGE_COUNT_CHANGE, 1);
        // The assertion expects the stored 6, not the 1 posted just above, so initContext has to
        // read from storage.
        BadgeCountManager.getInstance().initContext(app);
        assertEquals(6, BadgeCountManager.getInstance().getSystemNotificationBagdeCount());
    }

    @Test
    public void backOnHomeAsksFirstAndExitsOnASecondBackSoonAfter() {
        // The first back only asks for confirmation; idle lets the toast be shown before
        // latestTexts reads it.
        home.onBackPressed();
        AppRun.idle();
        assertEquals(Arrays.asList(app.getString(R.string.exit_confirm)), ShadowLegacyToast.latestTexts());
        assertFalse(home.isFinishing());
        assertFalse(MainApplication.getInstance().isExit());

        // The second back follows with no idle or wait in between, so it falls inside the window
        // that the first one opened.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(MainApplication.getInstance().isExit());
    }

    @Test
    public void refusedTokenSignsOutAndExitsOnce() throws Exception {
        // a second start-up while running (the entry screen opened by a tap while signed out)
        MainApplication.getInstance().startApp();
        // From now on the server refuses this token, so the next request made with it fails as
        // refused.
        server.expireToken(token);
        // any request the signed-in app sends, such as the message check
        TTXInnerMsgManager.getInstance().queryInnerMessage(new TTXInnerMsgManager.IInnerMessageCallBack() {
            @Override
            public void success() {
            }

            @Override
            public void fail() {
            }
        });

        // The sign-out and the exit happen off the test thread, so isExit is polled.
        awaitExit();
        assertNull(ContextManager.getInstance().getSsoToken());
        assertNull(ContextManager.getInstance().getAnonymousSsoToken());
        assertTrue(home.isFinishing());
        // The pause gives any second listener from the extra startApp time to exit again; a count
        // of exactly 1 shows that only one exit happened.
        Thread.sleep(300);
        assertEquals(1, exitTimes.getInt(null));
    }

    @Test
    public void anHourInTheBackgroundExitsButAShorterPauseDoesNot() throws Exception {
        // the scavenger waits for a pause once it has settled after its start
        Thread.sleep(3000);
        controller.pause();
        // Three and a half seconds in the background is far short of the hour, so there is no
        // exit.
        Thread.sleep(3500);
        assertFalse(MainApplication.getInstance().isExit());

        // Resuming and then pausing again starts a fresh pause, and that pause's start time is
        // then pushed back.
        controller.resume();
        Thread.sleep(500);
        controller.pause();
        // the pause began an hour ago
        Field lastPauseTime = MemoryScavenger.class.getDeclaredField("lastPauseTime");
        lastPauseTime.setAccessible(true);
        // Sixty-one minutes ago is just past the hour allowed in the background.
        lastPauseTime.setLong(MemoryScavenger.getInstance(), System.currentTimeMillis() - 61 * 60 * 1000L);

        awaitExit();
        assertTrue(home.isFinishing());
    }

    private void awaitExit() throws InterruptedException {
        // Fails the test if isExit never turns true within AppRun.waitFor's wait.
        assertTrue(AppRun.waitFor(() -> MainApplication.getInstance().isExit()));
    }

    private void awaitLog(String run) throws InterruptedException {
        // Parameters are compared as text, so the event must carry exactly one parameter,
        // run=<run>.
        assertTrue("the log of " + run + " did not arrive", AppRun.waitFor(() -> server.getEventLogs().stream()
                .anyMatch(log -> String.valueOf(log.get("parameters")).equals("run=" + run))));
    }
}
