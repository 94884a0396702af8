/*
 * Tests the advertisement flow against the server from AppRun. One test runs the real start and
 * waits for the ad cycle's load notification. The others skip the start: signIn creates an
 * anonymous account, cacheAds writes a hand-built JSON ad list into UrlCacheManager under the key
 * the cycle uses, and AdvManager.init reads it back. tappedLinks and
 * assertTapOnTheOnlyHomeBannerOpens click banners and read the intent the shadow application
 * recorded. signIn must come before cacheAds, because the cache key carries the token signIn sets.
 * stopTheRun ends the loops a start leaves running.
 */
package com.zenvetix.ttx.module.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.app.TTXFilterActivity;
import com.zenvetix.ttx.app.configuration.ConfigurationManager;
import com.zenvetix.ttx.module.entry.EntryActivity;
import com.zenvetix.ttx.module.upgrade.UpgradeManager;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.ui.IViewGenerater;
import com.zenvetix.ttx.ui.ImageManager;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.ui.TtxViewPager;
import com.zenvetix.ttx.ui.TtxViewPager;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TTXMessageCountMonitor;
import com.zenvetix.ttx.util.TimerUtil;
import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.framework.message.TNMessageCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The ad cycle fetches the running ads into the URL cache, the home banner, the list banners
 * and the next start's splash show them, a tap follows the ad's link, and the ads shown follow
 * their position, run time and audience; a closed list banner stays closed until the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {

    /**
     * One day in milliseconds, used to place each ad's begin and end time around the current time.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Static and set once per class, since every test talks to the same server.
     */
    private static StandInServer server;

    private Application app;

    private Activity screen;

    /**
     * SSO token issued by signIn; cacheAds builds the ad cache key from it.
     */
    private String token;

    @BeforeClass
    public static void startServer() {
        server = AppRun.server();
    }

    @Before
    public void useApp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Starts as the first screen does, signs in a new anonymous account and loads what the ads use,
     * as the start-up flow does.
     */
    private void signIn() {
        // A bare Activity is enough to host the startup resource load and, later, to inflate
        // banner pages.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFlowUtil.loadResourceBeforeStartup(screen);
        String[] issued = new String[1];
        // The request runs synchronously, so issued[0] is filled before the assertion; the array
        // lets the lambda write the result.
        NetworkTask.executeSync(new CreateAnonymousRequest(null), (request, response) ->
                issued[0] = new CreateAnonymousrResponse(response).getAnonymousSsoToken());
        assertNotNull(issued[0]);
        token = issued[0];
        // This token becomes the current sign-in, so the user counts as signed in until a test
        // clears it.
        ContextManager.getInstance().setSsoToken(token);
        // No real start ran, so the URL cache and the image manager are set up here, the latter
        // with the media server URL and screen density.
        UrlCacheManager.getInstance().init(app);
        ImageManager.getInstance().init(ConfigurationManager.getInstance().getServer().getMediaServerUrl(),
                app.getResources().getDisplayMetrics().density);
    }

    /** Stops what a start leaves running (as ActivityFlowUtil.startExit does, short of ending the process). */
    @After
    public void stopTheRun() {
        // Without these, the message-count request loop, the upgrade manager and TimerUtil's
        // timers keep running after the test.
        TTXMessageCountMonitor.getInstance().stopRequestLoop();
        UpgradeManager.getInstance().exit();
        TimerUtil.exit();
    }

    @Test
    public void adsFetchedAfterTheStartShowOnTheHomeBannerTheListsAndTheNextSplash() throws Exception {
        // The latch opens on the ttx.notification.advertisement.load message. The observer is
        // removed in finally, so a timed-out wait leaves no observer behind for later tests.
        CountDownLatch loaded = new CountDownLatch(1);
        Observer observer = (observable, data) -> loaded.countDown();
        TNMessageCenter.defaultMessageCenter().registerObserver(observer, "ttx.notification.advertisement.load");
        Activity home;
        try {
            home = AppRun.toHome();
            // the ad cycle's first run is 15 s after the start
            await(() -> loaded.getCount() == 0, 25000);
        } finally {
            TNMessageCenter.defaultMessageCenter().removeObserver(observer);
        }

        // the home banner now shows the ad for all cities (the Shanghai one and the ended one are not sent)
        assertTapOnTheOnlyHomeBannerOpens(home, "ttx://app/poiActivity?aid=6001");

        // a list banner (search results) is hidden until its image has arrived
        View listBanner = AdvManager.getInstance().getAdvView(home, AdvManager.SEARCH_RESULT_POI_BANNER, 0);
        // The view is built hidden and turns visible only after its image download, hence GONE now
        // and the wait for VISIBLE.
        assertEquals(View.GONE, listBanner.getVisibility());
        await(() -> listBanner.getVisibility() == View.VISIBLE, 20000);
        ImageView listImage = (ImageView) listBanner.findViewById(R.id.ttx_advertisement_image);
        assertTrue(listImage.getDrawable() instanceof BitmapDrawable);

        // the next start: its splash shows the full-screen ad's image that was kept, and its home
        // banner shows the cached ad at once
        await(() -> new File(app.getCacheDir(), "full_screen_adv_url").exists(), 20000);
        // The full-screen ad's image is written to full_screen_adv_url in the cache dir; waiting
        // for that file ensures the next start finds it for its splash.
        Drawable[] splash = new Drawable[1];
        // The callback sees each screen on the way home. The EntryActivity one is the splash, and
        // its drawable is captured before the flow moves on.
        Activity nextHome = AppRun.toHome(shown -> {
            if (shown instanceof EntryActivity) {
                splash[0] = ((ImageView) shown.findViewById(R.id.splash_image)).getDrawable();
            }
        });
        // The width and height confirm that the splash holds a decoded bitmap of the expected
        // size.
        assertEquals(48, ((BitmapDrawable) splash[0]).getBitmap().getWidth());
        assertEquals(80, ((BitmapDrawable) splash[0]).getBitmap().getHeight());
        assertTapOnTheOnlyHomeBannerOpens(nextHome, "ttx://app/poiActivity?aid=6001");
    }

    /** The home banner has one page, with the ad's image, and a tap on it opens the link. */
    private void assertTapOnTheOnlyHomeBannerOpens(Activity home, String link) throws InterruptedException {
        // Waits until the pager has a child view, then requires exactly one page in the adapter.
        TtxViewPager pager = (TtxViewPager) home.findViewById(R.id.ads_viewpagger);
        await(() -> pager.getChildCount() > 0, 20000);
        assertEquals(1, pager.getAdapter().getCount());
        LazyLoadingImageView bannerImage = (LazyLoadingImageView) pager.getChildAt(0)
                .findViewById(R.id.home_ads_image_view);
        // The click waits until the lazy image reports a successful load, so the page is fully
        // built when tapped.
        await(bannerImage::isImageGotSuccess, 20000);
        bannerImage.performClick();
        // The tap starts an activity through the application, which the shadow records; resolving
        // it shows that the link is handled by TTXFilterActivity.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(link, tap.getDataString());
        assertEquals(TTXFilterActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void bannersFollowPositionRunTimeAndAudience() {
        signIn();
        long now = System.currentTimeMillis();
        String members = server.getBaseUrl() + "/web/members";
        // Six ads: 1 for everyone with a 7 s showTime, 2 signed-in only with a web link, 3
        // anonymous only, 4 already ended, 5 not yet begun, and 6 at BN04. So a signed-in user
        // sees 1 and 2, and an anonymous user sees 1 and 3.
        cacheAds(ad(1, "BN03", now - DAY, now + DAY, false, false, "ttx://app/coupon?cid=1", 7),
                ad(2, "BN03", now - DAY, now + DAY, true, false, members, 3),
                ad(3, "BN03", now - DAY, now + DAY, false, true, "ttx://app/topic?id=3", 3),
                ad(4, "BN03", now - 2 * DAY, now - DAY, false, false, "ttx://app/coupon?cid=4", 3),
                ad(5, "BN03", now + DAY, now + 2 * DAY, false, false, "ttx://app/coupon?cid=5", 3),
                ad(6, "BN04", now - DAY, now + DAY, false, false, "ttx://app/coupon?cid=6", 3));
        // init reads the ads cached for the current token, so it must follow cacheAds.
        AdvManager.getInstance().init(app);

        // a signed-in user sees the ads for everyone and those for signed-in users
        assertEquals(Arrays.asList("ttx://app/coupon?cid=1", members), tappedLinks("BN03"));
        // 7000 is ad 1's showTime of 7 seconds in milliseconds.
        assertEquals(7000, AdvManager.getInstance().getAdvScrollIntervel("BN03"));

        // without a sign-in, those for everyone and those for anonymous users
        ContextManager.getInstance().setAnonymousSsoToken(token);
        ContextManager.getInstance().setSsoToken(null);
        assertEquals(Arrays.asList("ttx://app/coupon?cid=1", "ttx://app/topic?id=3"), tappedLinks("BN03"));

        // a position without a running ad has no banner and the default interval
        assertNull(AdvManager.getInstance().getAdvBannerViews("BN09"));
        assertEquals(-1, AdvManager.getInstance().getAdvScrollIntervel("BN09"));
    }

    @Test
    public void swipingBackFromTheFirstBannerShowsTheLast() {
        signIn();
        long now = System.currentTimeMillis();
        // Three ads at one position, in order 1 to 3.
        cacheAds(ad(1, "BN03", now - DAY, now + DAY, false, false, "ttx://app/coupon?cid=1", 3),
                ad(2, "BN03", now - DAY, now + DAY, false, false, "ttx://app/coupon?cid=2", 3),
                ad(3, "BN03", now - DAY, now + DAY, false, false, "ttx://app/coupon?cid=3", 3));
        AdvManager.getInstance().init(app);
        // A fresh pager on the signIn host, filled with the three banner views.
        TtxViewPager pager = new TtxViewPager(screen);
        pager.setViews(AdvManager.getInstance().getAdvBannerViews("BN03"));
        // Single-element array so the anonymous listener can record the selected index.
        int[] selected = {-1};
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                selected[0] = index;
            }
        });

        // One step before the start item: the listener reports index 2, the last of three banners,
        // so the pager wraps, and the page at that item opens ad 3's link.
        int before = pager.getCurrentItem() - 1;
        pager.setCurrentItem(before);
        assertEquals(2, selected[0]);
        // instantiateItem builds the page for that item directly, so its image can be clicked
        // without a layout pass.
        View page = (View) pager.getAdapter().instantiateItem(pager, before);
        page.findViewById(R.id.home_ads_image_view).performClick();
        assertEquals("ttx://app/coupon?cid=3", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void closedListBannerStaysClosedUntilTheNextStart() throws Exception {
        signIn();
        long now = System.currentTimeMillis();
        // One ad at the surrounding-POI position.
        cacheAds(ad(1, AdvManager.SURROUNDING_POI_BANNER, now - DAY, now + DAY, false, false,
                "ttx://app/coupon?cid=1", 3));
        AdvManager.getInstance().init(app);

        View banner = AdvManager.getInstance().getAdvView(screen, AdvManager.SURROUNDING_POI_BANNER, 0);
        await(() -> banner.getVisibility() == View.VISIBLE, 20000);
        assertTrue(AdvManager.getInstance().isExistSurroundingAdv());
        // Closing banner 0 hides it and marks only index 0 closed; index 1 still counts as open.
        banner.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(AdvManager.getInstance().isAdvOpened(AdvManager.SURROUNDING_POI_BANNER, 0));
        assertTrue(AdvManager.getInstance().isAdvOpened(AdvManager.SURROUNDING_POI_BANNER, 1));

        // the same banner built again gets its image but stays hidden
        View again = AdvManager.getInstance().getAdvView(screen, AdvManager.SURROUNDING_POI_BANNER, 0);
        // The view rebuilt after closing still loads its image, which is awaited before checking
        // that it stays GONE.
        await(() -> ((ImageView) again.findViewById(R.id.ttx_advertisement_image)).getDrawable() != null, 20000);
        assertEquals(View.GONE, again.getVisibility());

        // a position without an ad stays hidden
        View none = AdvManager.getInstance().getAdvView(screen, AdvManager.SURROUNDING_COUPON_BANNER, 0);
        // Runs pending main-looper work, so a late visibility change would be caught.
        AppRun.idle();
        assertEquals(View.GONE, none.getVisibility());

        // Calling init again, as a start does, clears the closed mark for index 0.
        AdvManager.getInstance().init(app);
        assertTrue(AdvManager.getInstance().isAdvOpened(AdvManager.SURROUNDING_POI_BANNER, 0));
    }

    /** Stores ads where the cycle stores the server's answer for this token. */
    private void cacheAds(String... ads) {
        // Wraps the ad objects in a JSON array and stores its bytes under advertisement_ plus the
        // token, the key init reads, so this needs signIn first.
        String json = "[" + String.join(",", ads) + "]";
        UrlCacheManager.getInstance().put("advertisement_" + token, json.getBytes());
    }

    private String ad(long id, String position, long begin, long end, boolean signInOnly, boolean anonymousOnly,
            String link, int showSeconds) {
        // Every ad uses the same banner image from the server. Link, position, time window in ms,
        // showTime in seconds and the two audience flags are spliced in as given, with no
        // escaping.
        return "{\"id\":" + id + ",\"bannerImgUrl\":\"" + server.getBaseUrl()
                + "/tnws/services/MediaService/view/tnimages/avatar/usr-ad-banner.png\",\"linkUrl\":\"" + link
                + "\",\"position\":[\"" + position + "\"],\"beginTime\":" + begin + ",\"endTime\":" + end
                + ",\"showTime\":" + showSeconds + ",\"signInOnly\":" + signInOnly + ",\"anonymousOnly\":"
                + anonymousOnly + "}";
    }

    /** Taps each banner of the position as the user would and collects where each tap leads. */
    private List<String> tappedLinks(String position) {
        List<String> links = new ArrayList<String>();
        for (IViewGenerater banner : AdvManager.getInstance().getAdvBannerViews(position)) {
            // Inflates a fresh page for each banner with the host's inflater.
            View page = banner.generateNewView(screen.getLayoutInflater());
            page.findViewById(R.id.home_ads_image_view).performClick();
            Intent tap = shadowOf(app).getNextStartedActivity();
            // A ttx link arrives as the intent's data, while a web link opens
            // ActivityNames.WEBVIEW with the URL in the url extra; both are collected as one
            // string list.
            if (tap.getData() != null) {
                links.add(tap.getDataString());
            } else {
                assertEquals(ActivityNames.WEBVIEW, tap.getComponent().getClassName());
                links.add(tap.getStringExtra("url"));
            }
        }
        return links;
    }

    /**
     * Lets time pass on the main looper's clock and in real time for the background requests,
     * until the condition holds.
     */
    private static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        // Fails with "timed out" when AppRun.waitFor returns false.
        assertTrue("timed out", AppRun.waitFor(condition, millis));
    }
}
