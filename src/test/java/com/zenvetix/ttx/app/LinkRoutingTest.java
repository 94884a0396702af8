/*
 * Drives the link filter screen with view intents and checks which screen it starts next. Before
 * each test, signIn fetches an anonymous token through a synchronous request and stores it in
 * ContextManager. After that, open() sends a link straight to TTXFilterActivity, and next() waits
 * for the next started intent and checks its class. The first test never calls startApp, so the
 * filter hands the link to the entry screen; the other tests call it first, so the filter routes
 * each link itself. signOut clears the token, the redirector's data, EarlierApps and the timers,
 * so that no state carries into the next test.
 */
package com.zenvetix.ttx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.EarlierApps;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.ShadowLegacyToast;
import com.zenvetix.ttx.app.services.FlowRedirector;
import com.zenvetix.ttx.app.services.LocalNotificationHandler;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.coupondetail.CouponDetailActivity;
import com.zenvetix.ttx.module.entry.EntryActivity;
import com.zenvetix.ttx.module.message.MyMessageActivity;
import com.zenvetix.ttx.module.poi.detail.PoiDetailActivity;
import com.zenvetix.ttx.module.register.NewRegisterActivity;
import com.zenvetix.ttx.module.webview.WebViewActivity;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TimerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A ttx:// or http link opens the screen it names, the web view, or the app's start first. */
@RunWith(RobolectricTestRunner.class)
public class LinkRoutingTest {

    /**
     * The Robolectric application; its shadow records, in order, the activities started through
     * it.
     */
    private Application app;

    /**
     * The anonymous token issued in signIn; the register tests expect it to be appended to
     * same-site pages.
     */
    private String token;

    @Before
    public void signIn() {
        AppRun.server();
        // Sets the device position to the Beijing coordinates that AppRun defines, before any
        // screen reads the location.
        AppRun.placeDevice(AppRun.BEIJING_LAT, AppRun.BEIJING_LON);
        app = RuntimeEnvironment.getApplication();
        // loadResourceBeforeStartup takes an Activity, so a bare one is built just to load the
        // start-up resources.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFlowUtil.loadResourceBeforeStartup(activity);
        // A one-element array lets the callback lambda hand the token out, because a lambda cannot
        // assign a local variable.
        String[] issued = new String[1];
        // executeSync is expected to run the callback before it returns, so that the assert below
        // already sees the token.
        NetworkTask.executeSync(new CreateAnonymousRequest(null), (request, response) ->
                issued[0] = new CreateAnonymousrResponse(response).getAnonymousSsoToken());
        assertNotNull(issued[0]);
        token = issued[0];
        // Later requests and the register links read the token from ContextManager.
        ContextManager.getInstance().setSsoToken(token);
    }

    @After
    public void signOut() {
        ContextManager.getInstance().setSsoToken(null);
        FlowRedirector.getInstance().clearData();
        EarlierApps.forget();
        // the ad and message-count cycles that the screen's start-up scheduled (the exit stops them)
        TimerUtil.exit();
    }

    @Test
    public void linkWhileTheAppIsNotRunningStartsTheAppWithTheLink() {
        // startApp has not been called, so the filter treats the app as not running and passes the
        // link on.
        Activity filter = open("ttx://app/poi?pid=1001");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.parse("ttx://app/poi?pid=1001"), started.getData());
        assertTrue(filter.isFinishing());

        // the start-up flow (of a new device) hands the link on to the home screen, which opens it
        ContextManager.getInstance().setSsoToken(null);
        AppRun.toHome(started, screen -> { });
        // The pid query parameter becomes the detail screen's long extra; with 0 as the default, a
        // missing extra fails the check.
        assertEquals(1001L, next(PoiDetailActivity.class).getLongExtra("extra.detail.poi.pid", 0));
    }

    @Test
    public void linksOfARunningAppOpenTheWebViewOrTheScreenTheirLastSegmentNames() {
        // Marks the app as running, so the filter routes each link itself instead of going through
        // the entry screen.
        MainApplication.getInstance().startApp();

        open("http://127.0.0.1/web/news?id=4");
        Intent web = next(WebViewActivity.class);
        // An http link reaches the web view unchanged, query included.
        assertEquals("http://127.0.0.1/web/news?id=4", web.getStringExtra("url"));

        open("ttx://app/poi?pid=1001");
        assertEquals(1001L, next(PoiDetailActivity.class).getLongExtra("extra.detail.poi.pid", 0));

        // A link with no query is still routed by its last path segment.
        open("ttx://app/msgbox");
        next(MyMessageActivity.class);

        // a coupon is fetched first, and its screen opened with it
        open("ttx://app/coupon?cid=3005&pid=1002");
        next(CouponDetailActivity.class);
        // The coupon manager holds the fetched coupon: cid gives the coupon id 3005 and pid gives
        // the place 1002.
        assertEquals(3005L, CouponManager.getInstance().getCurrentCouponInst().getCouponBeanId());
        assertEquals(1002L, CouponManager.getInstance().getCurrentCouponInst().findPoiId());

        // a name this version does not know: a hint, and nothing opens
        ShadowToast.reset();
        Activity filter = open("ttx://app/teleport?to=moon");
        // Nothing may start for the unknown name, but the hint toast only appears once the looper
        // runs, hence the idle below.
        assertNull(shadowOf(app).getNextStartedActivity());
        AppRun.idle();
        assertEquals(Arrays.asList(app.getString(R.string.ttx_protocal_not_support)), ShadowLegacyToast.latestTexts());
        assertTrue(filter.isFinishing());
    }

    @Test
    public void feedAndHotspotLinksWithoutANumberOpenNothing() {
        MainApplication.getInstance().startApp();
        Activity feed = open("ttx://app/feed");
        Activity hotspot = open("ttx://app/hotspot?title=Sanlitun");
        // Neither link starts any screen: feed carries no number, and hotspot carries only a
        // title.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(feed.isFinishing());
        assertTrue(hotspot.isFinishing());
    }

    @Test
    public void registerLinkSignsUpANewUserOrSendsAUserToItsPageWithTheToken() {
        MainApplication.getInstance().startApp();
        String page = "http://127.0.0.1/web/gift";

        // The rd parameter carries the target page, encoded so that its own colon and slashes
        // survive as a single query value.
        open("ttx://app/register?rd=" + Uri.encode(page));
        String url = next(WebViewActivity.class).getStringExtra("url");
        // With a token, a same-site page opens in the web view with ssoToken as its first query
        // parameter; startsWith allows more parameters after it. The url doubles as the failure
        // message.
        assertTrue(url, url.startsWith(page + "?ssoToken=" + Uri.encode(token)));

        ContextManager.getInstance().setSsoToken(null);
        // Without a token, the same link opens registration with the page as the intent's data;
        // only the prefix is checked.
        open("ttx://app/register?rd=" + Uri.encode(page));
        Intent register = next(NewRegisterActivity.class);
        assertTrue(register.getData().toString().startsWith(page + "?ssoToken="));
    }

    @Test
    public void registerLinkToAnotherSiteGetsNoToken() {
        MainApplication.getInstance().startApp();
        String page = "http://shop.example/gift";

        open("ttx://app/register?rd=" + Uri.encode(page));
        // A page on another host is passed on unchanged, with no token, both when signed in and,
        // below, when signed out.
        assertEquals(page, next(WebViewActivity.class).getStringExtra("url"));

        ContextManager.getInstance().setSsoToken(null);
        open("ttx://app/register?rd=" + Uri.encode(page));
        assertEquals(page, next(NewRegisterActivity.class).getData().toString());
    }

    @Test
    public void pushedLinkIsOpenedWhenItsNotificationIsTapped() {
        MainApplication.getInstance().startApp();
        // the notification that PushMessageService raises for a pushed link
        Intent tap = new Intent(app, LocalNotificationHandler.class);
        // This action makes the handler start a redirect for the url extra.
        tap.putExtra("extra.local.action", "com.fenvovel.ttx.action.url.redirect");
        tap.putExtra("url", "ttx://app/poi?pid=1004");
        app.sendBroadcast(tap);
        AppRun.idle();
        Intent redirect = shadowOf(app).getNextStartedActivity();
        ResolveInfo target = app.getPackageManager().resolveActivity(redirect, 0);
        // The started redirect is implicit; resolving it through the package manager and setting
        // that class lets AppRun.start build the screen.
        redirect.setClassName(app, target.activityInfo.name);

        AppRun.start(redirect);
        assertEquals(1004L, next(PoiDetailActivity.class).getLongExtra("extra.detail.poi.pid", 0));

        // a redirect without any link just closes
        Activity empty = AppRun.start(new Intent(app, TTXFilterActivity.class));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(empty.isFinishing());
    }

    private Activity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Setting the class sends the view intent straight to the filter, as if the system had
        // chosen the filter for the link.
        view.setClass(app, TTXFilterActivity.class);
        return AppRun.start(view);
    }

    private Intent next(Class<? extends Activity> screen) {
        // Waits up to 20000 for the next start; when nothing starts, the assert message names the
        // expected screen.
        Intent started = AppRun.nextStarted(20000);
        assertNotNull(screen.getSimpleName(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
