/*
 * Robolectric tests of UpgradeManager, the singleton behind both the start-up checks and the
 * settings check, run against the shared test server. Each test resets the manager with exit, may
 * sign in an anonymous account through signIn, and then calls init and requestCheckVersion
 * directly instead of waiting for the timers. With a null listener the check takes the start-up
 * path, which shows an offer by starting the upgrade screen. With a listener the answer is
 * collected into an Answer by check. The @After method stops what a start leaves running and
 * restores the base URL and the server's version, so that tests do not affect one another.
 */
package com.zenvetix.ttx.module.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.app.DeviceInfo;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TTXMessageCountMonitor;
import com.zenvetix.ttx.util.TimerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * At start-up the device is registered on the server once per app version, and the version
 * check offers an optional upgrade until the user declines that version, a forced upgrade always,
 * and none when the app is current; the settings screen's check is answered by a callback.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * The server is shared by all tests and taken from AppRun once per class.
     */
    private static StandInServer server;

    private Application app;

    /**
     * The server's user id for the account that signIn creates; only tests that call signIn set
     * it.
     */
    private long me;

    private String appUrl;

    @BeforeClass
    public static void startServer() {
        server = AppRun.server();
    }

    @Before
    public void useApp() {
        app = RuntimeEnvironment.getApplication();
        // The URL is captured before any test changes it; signIn captures it again after start-up
        // loading.
        appUrl = HttpRequest.APP_BASE_URL;
        // a previous run has exited, so this start schedules the timers again
        UpgradeManager.getInstance().exit();
    }

    /**
     * Starts as the first screen does and signs in a new anonymous account without sending the
     * device, so that only the registration under test makes the server know it.
     */
    private void signIn() {
        // A plain Activity gives loadResourceBeforeStartup a context without starting the app's
        // own first screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFlowUtil.loadResourceBeforeStartup(activity);
        // The URL is read again after start-up loading, so @After restores the URL that the
        // loading left in place.
        appUrl = HttpRequest.APP_BASE_URL;
        // A one-element array lets the callback lambda store the token, which executeSync has
        // delivered by the time the assert runs.
        String[] token = new String[1];
        NetworkTask.executeSync(new CreateAnonymousRequest(null), (request, response) ->
                token[0] = new CreateAnonymousrResponse(response).getAnonymousSsoToken());
        assertNotNull(token[0]);
        ContextManager.getInstance().setSsoToken(token[0]);
        // The server's account for this token gives the user id that is later matched against the
        // registered device.
        me = server.getAccountByToken(token[0]).userId;
    }

    /** Stops what a start leaves running (as ActivityFlowUtil.startExit does, short of ending the process). */
    @After
    public void stopTheRunAndRestoreServer() {
        // Without these stops, this start's message loop and timers would keep calling the server
        // during the next test.
        TTXMessageCountMonitor.getInstance().stopRequestLoop();
        UpgradeManager.getInstance().exit();
        TimerUtil.exit();
        HttpRequest.APP_BASE_URL = appUrl;
        server.setVersion("Android-1.0.0", null);
    }

    @Test
    public void theStartOffersTheNewVersionInADialogUntilTheUserDeclinesIt() throws Exception {
        server.setVersion("Android-1.1.0", "Android-1.0.0");
        AppRun.toHome();

        // the check timer's task (60 s after the start): the server's 1.1.0 is newer than 1.0.0
        UpgradeManager.getInstance().requestCheckVersion(null);
        Intent offer = nextStarted();
        assertEquals(ActivityNames.APP_UPGRADE, offer.getComponent().getClassName());
        Activity upgrade = AppRun.start(offer);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(upgrade.getString(R.string.upgrade_title), shadowOf(dialog).getTitle().toString());
        assertEquals("Faster search and a new hot spot list.", shadowOf(dialog).getMessage().toString());
        assertEquals(upgrade.getString(R.string.upgrade), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(upgrade.getString(R.string.do_not_remind), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals(upgrade.getString(R.string.ignore), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppRun.idle();
        assertTrue(upgrade.isFinishing());

        // the next start checks again but does not offer the declined version
        UpgradeManager.getInstance().init(app);
        assertTrue(UpgradeManager.getInstance().isHasNewVersion());
        UpgradeManager.getInstance().requestCheckVersion(null);
        assertNull(AppRun.nextStarted(1000));
    }

    @Test
    public void deviceIsRegisteredAtStartAndAnOfferIsMadeOncePerRun() throws Exception {
        server.setVersion("Android-1.1.0", "Android-1.0.0");
        signIn();
        UpgradeManager.getInstance().init(app);

        // the registration timer's first run is 15 s after the start
        String device = DeviceInfo.getInstance().getDeviceInfo().get("deviceInstId");
        // Registration runs 15 s after the start, so a wait of up to 25 s covers it. After that,
        // the account holds this device's install id.
        await(() -> device.equals(server.getAccount(me).deviceInstId), 25000);
        assertEquals(DeviceInfo.getInstance().getDeviceInfo().get("clientVersion"),
                server.getDevice(device).get("clientVersion"));
        // Registration also stores the app's version as app_device_version, and this is what
        // limits it to once per version.
        await(() -> DeviceInfo.getAppVersionName(app).equals(app.getSharedPreferences("app_upgrade_version",
                Context.MODE_PRIVATE).getString("app_device_version", null)), 20000);

        // With 1.1.0 on the server the offer is optional, and it points at the server's apk for
        // that version.
        UpgradeManager.getInstance().requestCheckVersion(null);
        Intent offer = nextStarted();
        assertFalse(offer.getBooleanExtra("isForced", true));
        assertEquals(server.getBaseUrl() + "/download/app-1.1.0.apk", offer.getStringExtra("downloadUrl"));
        // A second check in the same run starts nothing, because the offer is made only once per
        // run.
        UpgradeManager.getInstance().requestCheckVersion(null);
        assertNull(AppRun.nextStarted(1000));

        // a version newer than the declined one is offered again at the next start
        UpgradeManager.getInstance().dontRemind();
        server.setVersion("Android-1.2.0", "Android-1.0.0");
        UpgradeManager.getInstance().init(app);
        UpgradeManager.getInstance().requestCheckVersion(null);
        assertEquals(ActivityNames.APP_UPGRADE, nextStarted().getComponent().getClassName());
    }

    @Test
    public void forcedUpgradeIsOfferedEvenWhenDeclinedAndNoneWhenCurrent() throws Exception {
        signIn();
        server.setVersion("Android-2.0.0", "Android-1.5.0");
        UpgradeManager.getInstance().init(app);
        UpgradeManager.getInstance().requestCheckVersion(null);
        assertTrue(nextStarted().getBooleanExtra("isForced", false));
        // Declining does not hold back a forced offer: the next check still starts the screen with
        // isForced set.
        UpgradeManager.getInstance().dontRemind();
        UpgradeManager.getInstance().requestCheckVersion(null);
        Intent forced = nextStarted();
        assertTrue(forced.getBooleanExtra("isForced", false));

        // the forced dialog has no "do not remind"; Upgrade opens the download
        AppRun.start(forced);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Upgrade opens the same downloadUrl that the forced offer carried.
        assertEquals(forced.getStringExtra("downloadUrl"), download.getDataString());

        // the server's latest is this version: nothing is offered, and settings says it is current
        server.setVersion("Android-1.0.0", null);
        UpgradeManager.getInstance().init(app);
        UpgradeManager.getInstance().requestCheckVersion(null);
        // Once the server advertises 1.0.0, the manager clears its new-version flag and starts
        // nothing.
        await(() -> !UpgradeManager.getInstance().isHasNewVersion(), 20000);
        assertNull(AppRun.nextStarted(500));
        // isNew reports that the installed version is the newest. It is true here, and false when
        // an offer exists, as in the settings-check test.
        assertTrue(check().isNew);
    }

    @Test
    public void settingsCheckIsAnsweredFromTheStoredOfferOrReportsANetworkError() throws Exception {
        server.setVersion("Android-1.1.0", "Android-1.0.0");
        signIn();
        UpgradeManager.getInstance().init(app);
        // An unreachable path makes the request fail, so the listener gets networkError instead of
        // a version answer.
        HttpRequest.APP_BASE_URL = server.getBaseUrl() + "/unreachable";
        assertTrue(check().networkError);

        HttpRequest.APP_BASE_URL = appUrl;
        // With the working URL restored, the answer carries the optional 1.1.0 offer with isNew
        // false, and a check made with a listener starts no screen.
        Answer offered = check();
        assertFalse(offered.isNew);
        assertFalse(offered.isForced);
        assertEquals(server.getBaseUrl() + "/download/app-1.1.0.apk", offered.downloadUrl);
        assertNull(AppRun.nextStarted(500));

        // the next start knows the offer from what the check stored, without asking the server
        HttpRequest.APP_BASE_URL = server.getBaseUrl() + "/unreachable";
        // init runs while the server is unreachable, yet it reports a new version from what the
        // previous check stored. check then answers from that stored offer, with its notes and no
        // network error.
        UpgradeManager.getInstance().init(app);
        assertTrue(UpgradeManager.getInstance().isHasNewVersion());
        Answer stored = check();
        assertFalse(stored.networkError);
        assertEquals("Faster search and a new hot spot list.", stored.notes);
    }

    /** What the settings screen's CheckVersionListener is told. */
    private static final class Answer {
        boolean isNew;
        boolean isForced;
        String notes;
        String downloadUrl;
        boolean networkError;
    }

    private static Answer check() throws InterruptedException {
        Answer answer = new Answer();
        // done is polled by await for up to 20 s, and either callback ends the wait.
        boolean[] done = new boolean[1];
        UpgradeManager.getInstance().requestCheckVersion(new UpgradeManager.CheckVersionListener() {
            @Override
            public void checkVersionCallback(boolean isNew, boolean isForced, String notes, String downloadURL) {
                answer.isNew = isNew;
                answer.isForced = isForced;
                answer.notes = notes;
                answer.downloadUrl = downloadURL;
                done[0] = true;
            }

            @Override
            public void networkError() {
                answer.networkError = true;
                done[0] = true;
            }
        });
        await(() -> done[0], 20000);
        return answer;
    }

    private static Intent nextStarted() {
        // The 20 s limit allows for a check over the network; a null result means nothing started
        // and fails with a message.
        Intent next = AppRun.nextStarted(20000);
        assertNotNull("no screen started", next);
        return next;
    }

    private static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        // waitFor returns false on timeout, so a condition that never holds becomes a failure
        // instead of a silent pass.
        assertTrue("timed out", AppRun.waitFor(condition, millis));
    }
}
