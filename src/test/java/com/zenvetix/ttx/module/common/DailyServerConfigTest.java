package com.zenvetix.ttx.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The server configuration (share link bases, booking URLs, chat-app key, invite text) is
 * fetched at start-up into the preferences that its readers use, at most once a day, and a failed
 * fetch is retried at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyServerConfigTest {

    private static final long HOUR = 60 * 60 * 1000L;

    private static StandInServer server;

    private Application app;

    private String appUrl;

    @BeforeClass
    public static void startServer() {
        server = AppRun.server();
    }

    /** Starts as the first screen does and signs in a new anonymous account. */
    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFlowUtil.loadResourceBeforeStartup(activity);
        appUrl = HttpRequest.APP_BASE_URL;
        String[] token = new String[1];
        NetworkTask.executeSync(new CreateAnonymousRequest(null), (request, response) ->
                token[0] = new CreateAnonymousrResponse(response).getAnonymousSsoToken());
        assertNotNull(token[0]);
        ContextManager.getInstance().setSsoToken(token[0]);
    }

    @After
    public void restoreAppUrl() {
        HttpRequest.APP_BASE_URL = appUrl;
    }

    @Test
    public void startupStoresTheConfigItsReadersUseAndFetchesAgainOnlyAfterADay() throws Exception {
        assertEquals(TTXServerConfigManager.TTXServerConfigDefaultPoiURL, TTXServerConfigManager.getPoiUrl());

        TTXServerConfigManager.initServerConfig(app);
        awaitFetched();

        String base = server.getBaseUrl();
        assertEquals(base + "/web/poi", TTXServerConfigManager.getPoiUrl());
        assertEquals(base + "/web/coupon", TTXServerConfigManager.getCouponUrl());
        assertEquals(base + "/web/feed", TTXServerConfigManager.getFeedUrl());
        assertEquals(base + "/web/hotspot", TTXServerConfigManager.getHotspotUrl());
        assertEquals(base + "/web/booking", value(TTXServerConfigManager.TTXServerConfigBookingURLKey));
        assertEquals(base + "/web/train", value(TTXServerConfigManager.TTXServerConfigTrainKey));
        assertEquals(base + "/web/hotel", value(TTXServerConfigManager.TTXServerConfigHotelKey));
        assertEquals(base + "/web/airline", value(TTXServerConfigManager.TTXServerConfigAirlineKey));
        assertEquals("wx-standin-key", value(TTXServerConfigManager.TTXServerConfigWeixinAppKey));
        assertEquals("Come and find good places and coupons with me: " + base + "/download",
                value(TTXServerConfigManager.KEY_INVITE_MESSAGE));

        // 23 hours later the stored values are kept as they are, even a lost one
        SharePreferenceUtil.setString(app, TTXServerConfigManager.TTXServerConfigPoiURLKey, null);
        setFetchedAgo(23 * HOUR);
        TTXServerConfigManager.initServerConfig(app);
        Thread.sleep(500);
        assertEquals(TTXServerConfigManager.TTXServerConfigDefaultPoiURL, TTXServerConfigManager.getPoiUrl());

        // 25 hours later they are fetched again
        setFetchedAgo(25 * HOUR);
        TTXServerConfigManager.initServerConfig(app);
        awaitFetched();
        assertEquals(base + "/web/poi", TTXServerConfigManager.getPoiUrl());
    }

    @Test
    public void failedFetchKeepsTheDefaultsAndIsRetriedAtTheNextStart() throws Exception {
        HttpRequest.APP_BASE_URL = server.getBaseUrl() + "/unreachable";
        TTXServerConfigManager.initServerConfig(app);
        Thread.sleep(500);

        assertEquals(0, SharePreferenceUtil.getLong(app, TTXServerConfigManager.TTXServerConfigTimestampKey));
        assertEquals(TTXServerConfigManager.TTXServerConfigDefaultCouponURL, TTXServerConfigManager.getCouponUrl());
        assertEquals(null, value(TTXServerConfigManager.KEY_INVITE_MESSAGE));

        HttpRequest.APP_BASE_URL = appUrl;
        TTXServerConfigManager.initServerConfig(app);
        awaitFetched();
        assertEquals(server.getBaseUrl() + "/web/coupon", TTXServerConfigManager.getCouponUrl());
    }

    private static String value(String key) {
        return TTXServerConfigManager.getStringValue(key);
    }

    private void setFetchedAgo(long millis) {
        SharePreferenceUtil.setLong(app, TTXServerConfigManager.TTXServerConfigTimestampKey,
                System.currentTimeMillis() - millis);
    }

    /** Waits until the fetch has stored its time stamp, which it commits with the values. */
    private void awaitFetched() throws InterruptedException {
        assertTrue("no config stored", AppRun.waitFor(() -> System.currentTimeMillis() - SharePreferenceUtil.getLong(app,
                TTXServerConfigManager.TTXServerConfigTimestampKey) <= HOUR));
    }
}
