/*
 * Checks how TTXLocationManager obtains a position and how CityManager and the user's account get
 * a city from it. Each test starts with the last fix and city cleared, signs an account in through
 * the anonymous and self-profile requests, and starts the location services. It then feeds
 * positions through the shadow LocationManager and waits on the callback of refreshLocation. The
 * shadow main looper is advanced by hand to get past the providers' reporting intervals. The
 * activation city is stored in the "poi_search_city" preferences and sent to the account on the
 * server, and the tests check it is not sent again once stored.
 */
package com.zenvetix.ttx.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.app.MainApplication;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.network.protocal.UserSelfProfileRequest;
import com.zenvetix.ttx.network.protocal.UserSelfProfileResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;

import java.util.Collections;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * The device's position (Baidu, the native service through the native library, the Wi-Fi
 * towers), its city from the server, and the activation city sent once to the user's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationCityTest {

    private StandInServer server;
    private Application app;
    /**
     * The TTXLocationManager singleton, so whatever it keeps carries across tests unless set-up
     * clears it.
     */
    private TTXLocationManager locations;

    @Before
    public void forgetTheLastFixAndCity() {
        server = AppRun.server();
        app = RuntimeEnvironment.getApplication();
        locations = TTXLocationManager.getInstance();
        // as the app's exit leaves them for the next start
        locations.clear();
        // Without this, a city chosen in an earlier test would satisfy the getGeoAddress checks.
        CityManager.getInstance().clear();
    }

    @Test
    public void firstStartLocatesTheDeviceAndSendsItsCityAsTheActivationCity() {
        // the server forgets the device, so the start creates a new account
        server.forgetDevices();
        // Clearing ContextManager drops the stored account as well, so the launch must create a
        // new one.
        ContextManager.getInstance().clear();
        AtomicInteger changes = new AtomicInteger();
        // Counts posts of the location-change notification; the wait below needs at least one.
        Observer counter = (observable, data) -> changes.incrementAndGet();
        TNMessageCenter.defaultMessageCenter().registerObserver(counter, "ttx.notification.location.change");
        try {
            AppRun.launch();
            // Waits up to 20 s for the launch to set a current user id, which shows the new
            // account exists.
            assertTrue(AppRun.waitFor(() -> ContextManager.getInstance().getCurrentUserId() != 0, 20000));
            long userId = ContextManager.getInstance().getCurrentUserId();

            // the splash starts the Baidu client; its next scan comes 90 s later
            assertTrue(AppRun.waitFor(() -> {
                // Each poll advances the main looper 10 s so delayed location work runs; within
                // the 30 s wait this covers the 90 s scan interval.
                shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
                return changes.get() > 0 && "010".equals(server.getAccount(userId).getCity())
                        && "Wangfujing Street".equals(CityManager.getInstance().getGeoAddress().getStreet());
            }, 30000));
        } finally {
            // Removed in finally so a failed wait does not leave the counter registered with the
            // shared message center.
            TNMessageCenter.defaultMessageCenter().removeObserver(counter);
        }

        // The fix must come from BAIDU_PROVIDER at AppRun's Beijing coordinates, exact to 1e-9
        // degrees.
        Location fix = locations.getLastLocation();
        assertEquals(TTXLocationManager.BAIDU_PROVIDER, fix.getProvider());
        assertEquals(AppRun.BEIJING_LAT, fix.getLatitude(), 1e-9);
        assertEquals(AppRun.BEIJING_LON, fix.getLongitude(), 1e-9);
        CityInfo city = CityManager.getInstance().getGeoAddress();
        assertEquals("010", city.getCity());
        // the server's nearest street wins over Baidu's empty one and is kept on the fix
        assertEquals("Wangfujing Street", city.getStreet());
        assertEquals("Wangfujing Street", fix.getExtras().getString("street"));
        // The sent city is also stored as "activation_city", which later runs read before sending
        // again.
        assertEquals("010", app.getSharedPreferences("poi_search_city", 0).getString("activation_city", null));
    }

    @Test
    public void nativeFixPassesTheNativeLibraryAndNamesTheCity() throws Exception {
        Store.Account account = signIn();
        AppRun.placeDevice(AppRun.BEIJING_LAT, AppRun.BEIJING_LON);
        // initLocationService runs before startNativeService, the order every test here uses.
        locations.initLocationService(app);
        locations.startNativeService();

        // Seven decimals are used so that the loss of precision in the native fixed point shows.
        locateAt(31.2345678, 121.4737123);

        // the stand-in library hands the fix back in the native fixed point (1e-5 degrees)
        Location fix = locations.getLastLocation();
        // 31.2345678 becomes 3123456 units of 1e-5 degrees, i.e. 31.23456, so the digits are cut
        // off rather than rounded; 121.4737123 likewise becomes 121.47371.
        assertEquals(3123456 / 100000.0, fix.getLatitude(), 1e-9);
        assertEquals(12147371 / 100000.0, fix.getLongitude(), 1e-9);
        assertEquals("021", CityManager.getInstance().getGeoAddress().getCity());
        assertEquals("021", CityManager.getInstance().getCityCode());
        assertEquals("Nanjing East Road", fix.getExtras().getString("street"));
        // account is the server's record, and the city reaches it only after a round trip, hence
        // the wait.
        assertTrue(AppRun.waitFor(() -> "021".equals(account.getCity())));

        // a later fix in another city of the same run leaves the activation city as sent
        assertTrue(AppRun.waitFor(() -> "021".equals(
                app.getSharedPreferences("poi_search_city", 0).getString("activation_city", null))));
        // Two minutes pass so the network provider may report again.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
        locateAt(AppRun.BEIJING_LAT, AppRun.BEIJING_LON);
        assertEquals("010", CityManager.getInstance().getGeoAddress().getCity());
        // A fixed pause gives any send time to reach the server before the test checks the account
        // city did not change.
        Thread.sleep(1000);
        assertEquals("021", account.getCity());
    }

    @Test
    public void withoutAnyFixTheHeardWifiTowersLocateTheDevice() throws Exception {
        signIn();
        // no provider has a fix; GPS is off as in AppRun.placeDevice
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off and no provider fix, the single scan result below is all there is to locate
        // by.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // One access point at -40 dBm on 2412 MHz; the assertions below expect the server to place
        // it at the Sanlitun Road coordinates.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("cafe", "00:1a:2b:3c:4d:02", "", -40, 2412)));
        locations.initLocationService(app);
        locations.startNativeService();

        refreshLocation();

        Location fix = locations.getLastLocation();
        // TTX_PROVIDER marks a fix that came from the Wi-Fi lookup rather than from a system
        // provider.
        assertEquals(TTXLocationManager.TTX_PROVIDER, fix.getProvider());
        assertEquals(39.9338, fix.getLatitude(), 1e-6);
        assertEquals(116.4543, fix.getLongitude(), 1e-6);
        assertEquals("Sanlitun Road", fix.getExtras().getString("street"));
        assertEquals("010", CityManager.getInstance().getGeoAddress().getCity());
        assertEquals("Sanlitun Road", CityManager.getInstance().getGeoAddress().getStreet());
    }

    @Test
    public void activationCityIsSentOnlyForAKnownCityAndOnlyOnce() throws Exception {
        Store.Account account = signIn();
        AppRun.placeDevice(AppRun.BEIJING_LAT, AppRun.BEIJING_LON);
        locations.initLocationService(app);
        locations.startNativeService();

        // at sea: the server knows no city there, so no city is chosen and none is sent
        locateAt(35.0, 150.0);
        // At (35.0, 150.0) the server knows no city, so both the address and the city code stay
        // null.
        assertNull(CityManager.getInstance().getGeoAddress());
        assertNull(CityManager.getInstance().getCityCode());
        // After a one-second pause the account city must still be unset, which shows nothing was
        // sent.
        Thread.sleep(1000);
        assertNull(account.getCity());

        // a city sent before (stored by an earlier run) is not sent again
        app.getSharedPreferences("poi_search_city", 0).edit().putString("activation_city", "021").commit();
        // Storing "021" as if an earlier run had sent it, then re-running init, makes CityManager
        // read the stored value.
        CityManager.getInstance().init(app);
        // the network provider reports at most every two minutes
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
        locateAt(AppRun.BEIJING_LAT, AppRun.BEIJING_LON);
        assertEquals("010", CityManager.getInstance().getGeoAddress().getCity());
        Thread.sleep(1000);
        // Beijing is a known city, yet the stored activation city stops the send.
        assertNull(account.getCity());

        // back at sea, the city found before is kept
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
        locateAt(35.0, 150.0);
        // The fix itself moves to sea; only the chosen city stays at "010".
        assertEquals(35.0, locations.getLastLocation().getLatitude(), 1e-3);
        assertEquals("010", CityManager.getInstance().getGeoAddress().getCity());
    }

    @Test
    public void aBaiduRequestToTheRunningClientReportsItsFix() {
        signIn();
        AppRun.placeDevice(AppRun.BEIJING_LAT, AppRun.BEIJING_LON);
        locations.initLocationService(app);
        // the client already runs, as after an earlier location request
        MainApplication.getInstance().getBaiduService().start();
        // Starting the client before startBaiduService covers a request that reaches an already
        // running client.
        AppRun.idle();

        locations.startBaiduService();

        // Passes only once a fix from BAIDU_PROVIDER has been recorded.
        assertTrue(AppRun.waitFor(() -> locations.getLastLocation() != null
                && TTXLocationManager.BAIDU_PROVIDER.equals(locations.getLastLocation().getProvider())));
    }

    @Test
    public void aSecondRefreshWhileTheFirstStillWaitsForAFixIsAnsweredToo() throws Exception {
        signIn();
        // no provider has a fix and no Wi-Fi is heard, so the first refresh waits for the server
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.initLocationService(app);
        locations.startNativeService();
        // The first refresh stays pending, since nothing can answer it locally. The second, made
        // while it waits, must not swallow it, so both latches must count down.
        CountDownLatch first = new CountDownLatch(1);
        locations.refreshLocation(first::countDown);

        refreshLocation();

        assertTrue(first.await(20, TimeUnit.SECONDS));
    }

    /** Asks for a fresh position and city as the nearby search does, and waits for the answer. */
    private void refreshLocation() throws InterruptedException {
        // Fails the test if the callback has not run within 20 s.
        CountDownLatch done = new CountDownLatch(1);
        locations.refreshLocation(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** The network provider reports a fix there, and the app refreshes its location from it. */
    private void locateAt(double lat, double lon) throws InterruptedException {
        // Idling delivers the simulated fix to the listeners before the refresh asks for a
        // position.
        shadowOf(locationManager()).simulateLocation(networkFix(lat, lon));
        AppRun.idle();
        refreshLocation();
    }

    /** A fix of the network provider, stamped now as a provider stamps it. */
    private static Location networkFix(double lat, double lon) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Accuracy 30 m; stamping both clocks with the current time makes the fix as new as one
        // just reported.
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Signs a new account in as the first start does (anonymous account, then its profile) and
     * loads the city settings as the start-up does.
     */
    private Store.Account signIn() {
        // Resources and CityManager are loaded before any request, as at start-up.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFlowUtil.loadResourceBeforeStartup(activity);
        CityManager.getInstance().init(app);
        String[] token = new String[1];
        NetworkTask.executeSync(new CreateAnonymousRequest(null, true), (request, response) ->
                token[0] = new CreateAnonymousrResponse(response).getAnonymousSsoToken());
        assertNotNull(token[0]);
        ContextManager.getInstance().setSsoToken(token[0]);
        // The profile fetched with the new token is wrapped into an Account and stored, giving
        // ContextManager a current user.
        UserInfoBean[] profile = new UserInfoBean[1];
        NetworkTask.executeSync(new UserSelfProfileRequest(), (request, response) ->
                profile[0] = new UserSelfProfileResponse(response).getUserInfo());
        assertNotNull(profile[0]);
        AccountBean accountBean = new AccountBean();
        accountBean.setUserInfo(profile[0]);
        ContextManager.getInstance().setAccount(new Account(accountBean));
        // Returns the server's account record so the tests can read the city that was sent to it.
        return server.getAccountByToken(token[0]);
    }
}
