package com.zenvetix.ttx.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.module.recentbrowse.RecentBrowseManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.network.protocal.RecentBrowseCouponRequest;
import com.zenvetix.ttx.network.protocal.RecentBrowsePoiRequest;
import com.zenvetix.ttx.network.protocal.UserSelfProfileRequest;
import com.zenvetix.ttx.network.protocal.UserSelfProfileResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * At start-up the favourite POIs and coupons and the recently browsed places are fetched from
 * the server when nothing is cached, cached lists are synced instead (un-starred favourites are
 * removed on the server, ended coupons replaced), and the next start reads what the exit stored.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteAndRecentSyncTest {

    private static StandInServer server;

    private Application app;

    private long me;

    private String cloudUrl;

    @BeforeClass
    public static void startServer() {
        server = AppRun.server();
    }

    /**
     * Starts as the first screen does and creates the account as CreateNewAccount does, but without
     * the device, which would get the previous test's account back.
     */
    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFlowUtil.loadResourceBeforeStartup(activity);
        cloudUrl = HttpRequest.APP_CLOUD_URL;
        String[] token = new String[1];
        NetworkTask.executeSync(new CreateAnonymousRequest(null, true), (request, response) ->
                token[0] = new CreateAnonymousrResponse(response).getAnonymousSsoToken());
        assertNotNull(token[0]);
        ContextManager.getInstance().setSsoToken(token[0]);
        UserInfoBean[] user = new UserInfoBean[1];
        NetworkTask.executeSync(new UserSelfProfileRequest(), (request, response) ->
                user[0] = new UserSelfProfileResponse(response).getUserInfo());
        assertNotNull(user[0]);
        AccountBean accountBean = new AccountBean();
        accountBean.setUserInfo(user[0]);
        ContextManager.getInstance().setAccount(new Account(accountBean));
        me = user[0].getUserId();
        UrlCacheManager.getInstance().init(app);
    }

    @After
    public void restoreCloudUrl() {
        HttpRequest.APP_CLOUD_URL = cloudUrl;
    }

    @Test
    public void emptyCachesAreFetchedAndTheNextStartReadsTheStoredFiles() throws Exception {
        server.addFavoritePoi(me, 2001);
        server.addFavoritePoi(me, 2003);
        server.addFavoriteCoupon(me, 3001);
        server.addFavoriteCoupon(me, 3002);
        browsedOnAnotherDevice(2005, 3003);

        startupSync();

        await(() -> FavPoiManager.getInstance().getPoiList().size() == 2
                && FavCouponManager.getInstance().getCouponList().size() == 2
                && RecentBrowseManager.getInstance().getPoiBrowsedList().size() == 1
                && RecentBrowseManager.getInstance().getCouponBrowsedList().size() == 1);
        assertEquals(Arrays.asList(2003L, 2001L), favPoiIds());
        assertEquals(Arrays.asList(3002L, 3001L), favCouponIds());
        assertTrue(FavPoiManager.getInstance().getPoiList().get(0).isLiked());
        assertEquals(Collections.singletonList(2005L), RecentBrowseManager.getInstance().getPoiIds());
        assertEquals(Collections.singletonList(3003L), RecentBrowseManager.getInstance().getCouponIds());

        exit();
        String token = URLEncoder.encode(ContextManager.getInstance().getSsoToken(), "UTF-8");
        assertTrue(new File(app.getCacheDir(), "poibrowsed_" + token).exists());
        assertTrue(new File(app.getCacheDir(), "couponbrowsed_" + token).exists());

        // what the server gains meanwhile is not fetched again: the caches are there
        server.addFavoritePoi(me, 2004);
        server.addFavoriteCoupon(me, 3003);
        browsedOnAnotherDevice(2006, 3006);
        startupSync();
        Thread.sleep(500);

        assertEquals(Arrays.asList(2003L, 2001L), favPoiIds());
        assertEquals(Arrays.asList(3002L, 3001L), favCouponIds());
        assertEquals(Collections.singletonList(2005L), RecentBrowseManager.getInstance().getPoiIds());
        assertEquals(Collections.singletonList(3003L), RecentBrowseManager.getInstance().getCouponIds());
    }

    @Test
    public void unstarredFavouritesAreRemovedOnTheServerAndEndedCouponsReplaced() throws Exception {
        server.addFavoritePoi(me, 2001);
        server.addFavoritePoi(me, 2003);
        server.addFavoriteCoupon(me, 3001);
        server.addFavoriteCoupon(me, 3004);
        startupSync();
        await(() -> FavPoiManager.getInstance().getPoiList().size() == 2
                && FavCouponManager.getInstance().getCouponList().size() == 2);

        // the user un-stars one of each in the favourites lists, as their adapters do, then exits
        unstar(2001, 3001);
        exit();

        startupSync();

        // 3004 ended: its place in the list is taken by the running coupon of the same POI
        await(() -> server.getFavoritePoiIds(me).equals(Collections.singletonList(2003L))
                && server.getFavoriteCouponIds(me).equals(Collections.singletonList(3004L))
                && favPoiIds().equals(Collections.singletonList(2003L))
                && favCouponIds().equals(Collections.singletonList(3005L)));

        // the replacement was stored, so the next start reads it back
        FavCouponManager.getInstance().init();
        assertTrue(favCouponIds().contains(3005L));
        assertFalse(favCouponIds().contains(3004L));
    }

    @Test
    public void failedFetchesStoreNothingSoTheNextStartFetchesAgain() throws Exception {
        server.addFavoritePoi(me, 2002);
        server.addFavoriteCoupon(me, 3002);
        browsedOnAnotherDevice(2002, 3002);
        HttpRequest.APP_CLOUD_URL = server.getBaseUrl() + "/unreachable";

        boolean[] failed = new boolean[2];
        FavPoiManager.getInstance().init();
        FavPoiManager.getInstance().queryAllFavPois(new FavPoiManager.IFavPoiCallback() {
            @Override
            public void success(List<PoiBean> favPois) {
            }

            @Override
            public void fail() {
                failed[0] = true;
            }
        });
        FavCouponManager.getInstance().init();
        FavCouponManager.getInstance().queryAllFavCoupons(new FavCouponManager.IFavCouponCallback() {
            @Override
            public void success(List<CouponInstBean> favCoupons) {
            }

            @Override
            public void fail() {
                failed[1] = true;
            }
        });
        RecentBrowseManager.getInstance().loadRecentBrowseData(app);
        await(() -> failed[0] && failed[1]);
        Thread.sleep(300);
        exit();
        assertEquals(0, FavPoiManager.getInstance().getPoiList().size());
        assertEquals(0, RecentBrowseManager.getInstance().getPoiIds().size());

        HttpRequest.APP_CLOUD_URL = cloudUrl;
        startupSync();
        await(() -> favPoiIds().equals(Collections.singletonList(2002L))
                && favCouponIds().equals(Collections.singletonList(3002L))
                && RecentBrowseManager.getInstance().getPoiIds().equals(Collections.singletonList(2002L))
                && RecentBrowseManager.getInstance().getCouponIds().equals(Collections.singletonList(3002L)));
    }

    /** The favourite and recent-browse part of ActivityFlowUtil.loadResourceAfterStartup. */
    private void startupSync() {
        FavPoiManager.getInstance().init();
        if (FavPoiManager.getInstance().getPoiList().size() == 0) {
            FavPoiManager.getInstance().queryAllFavPois(null);
        } else {
            FavPoiManager.getInstance().batchDislike();
        }
        FavCouponManager.getInstance().init();
        FavCouponManager.getInstance().update();
        if (FavCouponManager.getInstance().getCouponList().size() == 0) {
            FavCouponManager.getInstance().queryAllFavCoupons(null);
        } else {
            FavCouponManager.getInstance().batchDislike();
        }
        RecentBrowseManager.getInstance().loadRecentBrowseData(app);
    }

    /** The favourite and recent-browse part of ActivityFlowUtil.startExit. */
    private static void exit() {
        FavPoiManager.getInstance().store();
        FavCouponManager.getInstance().store();
        UrlCacheManager.getInstance().store();
        RecentBrowseManager.getInstance().storeRecentBrowseData();
    }

    /** Un-stars the favourites as FavPoiAdapter and FavCouponAdapter do on a tap of the star. */
    private static void unstar(long tnPoiId, long couponId) {
        for (PoiBean poi : FavPoiManager.getInstance().getPoiList()) {
            if (poi.getTnPoiId() == tnPoiId) {
                poi.setLiked(false);
                FavPoiManager.getInstance().setDataChanged(true);
            }
        }
        for (CouponInstBean coupon : FavCouponManager.getInstance().getCouponList()) {
            if (coupon.getCouponBeanId() == couponId) {
                coupon.setLiked(false);
                FavCouponManager.getInstance().setDataChanged(true);
            }
        }
    }

    /** Stamps a POI and a coupon as browsed by this user on the server, as another device's sync would. */
    private static void browsedOnAnotherDevice(long tnPoiId, long couponId) {
        NetworkTask.executeSync(new RecentBrowsePoiRequest(Collections.singletonList(tnPoiId), 0),
                (request, response) -> assertEquals(200, response.getStatus()));
        NetworkTask.executeSync(new RecentBrowseCouponRequest(Collections.singletonList(couponId), 0),
                (request, response) -> assertEquals(200, response.getStatus()));
    }

    private static List<Long> favPoiIds() {
        List<Long> ids = new ArrayList<Long>();
        for (PoiBean poi : new ArrayList<PoiBean>(FavPoiManager.getInstance().getPoiList())) {
            ids.add(poi.getTnPoiId());
        }
        return ids;
    }

    private static List<Long> favCouponIds() {
        List<Long> ids = new ArrayList<Long>();
        for (CouponInstBean coupon : new ArrayList<CouponInstBean>(FavCouponManager.getInstance().getCouponList())) {
            ids.add(coupon.getCouponBeanId());
        }
        return ids;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out: fav " + favPoiIds() + " " + favCouponIds() + " recent "
                + RecentBrowseManager.getInstance().getPoiIds() + " "
                + RecentBrowseManager.getInstance().getCouponIds(), AppRun.waitFor(condition));
    }
}
