/*
 * Drives the activity-detail screens end to end under Robolectric. Each test starts the app at
 * home against the server from AppRun and opens the detail in one of two ways: through
 * ActivityFlowUtil.startActivityDetail, or through a link that TTXFilterActivity routes. It then
 * starts the captured intent with AppRun.start and inspects the WebView and the views. The helpers
 * `loaded`, `inner` and `detailIntent` read what the screen loaded, find a notice in
 * TTXInnerMsgManager's list, and capture the fired intent. startApp and endApp pair up around
 * every test, so screens and timers never carry over into the next one.
 */
package com.zenvetix.ttx.module.activitydetail;

import static com.zenvetix.ttx.module.profile.Screens.shows;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.TTXFilterActivity;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.TTXInnerMsgManager;
import com.zenvetix.ttx.module.profile.Screens;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TimerUtil;
import com.zenvetix.ttx.util.ViewUtil;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The activity or notice detail, opened from a notice (with the activity's place and page from
 * the server, or the notice's own text), from a ttx://poiActivity link and from a ttx://systemNotice
 * link through the notice the server holds; deleting the notice there.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailTest {

    /**
     * Server, home screen and current user id, all set fresh by startApp before each test.
     */
    private StandInServer server;
    private Activity home;
    private long me;

    @Before
    public void startApp() {
        server = AppRun.server();
        home = AppRun.toHome();
        // Read after reaching home, so it is the account that start left current; notices are
        // added for this id so that the inner-message query returns them.
        me = ContextManager.getInstance().getCurrentUserId();
    }

    @After
    public void endApp() {
        // Both steps run after every test, passed or failed, closing the screens and stopping
        // TimerUtil's timers.
        Screens.endApp();
        TimerUtil.exit();
    }

    @Test
    public void noticeOfAnActivityShowsItsPlaceAndPageAndIsDeletedThere() {
        // addNotice returns the stored notice as a map, tied here to activity 6001. The client
        // only sees it after queryInnerMessage fetches the list, hence the wait on inner(id).
        long id = id(server.addNotice(me, "Duck week", "Roast duck all week", 6001));
        TTXInnerMsgManager.getInstance().queryInnerMessage(null);
        waitFor(() -> inner(id) != null);
        MessageBean notice = inner(id);

        // The notice's own attachment id, content and time are passed back in, so the detail opens
        // as it would from the notice list.
        ActivityFlowUtil.startActivityDetail(home, id, notice.getAttachmentId(), 16, notice.getContent(),
                notice.getCreateTime());
        // nextStarted yields the intent fired within the given milliseconds, or null if there is
        // none. AppRun.start then builds that activity.
        Activity detail = AppRun.start(AppRun.nextStarted(1000));
        // The place name arrives from the server for activity 6001, so it is waited for. After
        // that the WebView holds the activity page and the welcome block is hidden.
        waitFor(() -> shows(detail, "Qianmen Roast Duck"));
        assertEquals("All week: 20% off roast duck at Qianmen.", loaded(detail));
        assertEquals(View.GONE, detail.findViewById(R.id.welcome).getVisibility());

        // Deleting finishes the screen and removes the notice from the local list at once, with no
        // wait.
        detail.findViewById(R.id.delete).performClick();
        assertTrue(detail.isFinishing());
        assertNull(inner(id));
    }

    @Test
    public void linksOpenTheNoticeTheServerHoldsOrTheActivityWelcome() {
        // Only the notice id goes into the link, so ActivityLoadActivity must fetch the notice to
        // learn its activity, 6002.
        Map<String, Object> notice = server.addNotice(me, "Snack festival", "Music and snacks", 6002);
        open("ttx://app/systemNotice?mid=" + id(notice));
        Intent loading = AppRun.nextStarted(1000);
        assertEquals(ActivityLoadActivity.class.getName(), loading.getComponent().getClassName());
        Activity load = AppRun.start(loading);
        // The load includes a server round trip, hence the longer wait.
        Intent detail = AppRun.nextStarted(20000);
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extras match the direct open in the first test: the message id, the activity id from
        // the server's notice, and type 16.
        assertEquals(id(notice), detail.getLongExtra("messageId", 0));
        assertEquals(6002L, detail.getLongExtra("activityId", 0));
        assertEquals(16, detail.getIntExtra("type", 0));
        assertTrue(load.isFinishing());

        // a notice that is not the user's: an error, and nothing opens
        ShadowToast.reset();
        // After the error toast, the 300 ms check confirms that no screen was started.
        AppRun.start(new Intent(home, ActivityLoadActivity.class).putExtra("messageId", "987654"));
        waitFor(() -> Screens.toast() != null);
        assertEquals(home.getString(ViewUtil.getNetworkErrorMessageResId()), Screens.toast());
        assertNull(AppRun.nextStarted(300));

        // an activity link without a notice shows the welcome, and fetches nothing
        open("ttx://app/poiActivity?aid=6001");
        // An activity link with no notice yields type 15 rather than 16. The page shows the
        // welcome, hides the place row and never loads data, so loaded returns null.
        Intent welcome = AppRun.nextStarted(1000);
        assertEquals(15, welcome.getIntExtra("type", 0));
        Activity page = AppRun.start(welcome);
        assertEquals(View.VISIBLE, page.findViewById(R.id.welcome).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.common_poi_item).getVisibility());
        assertNull(loaded(page));
    }

    @Test
    public void noticeWithoutActivityShowsItsOwnTextAndAnUnknownActivityClosesWithAnError() {
        // With activity id 0 the notice's own content is shown. Plain text is loaded as data,
        // while content that is a URL is loaded as a page.
        Activity text = AppRun.start(detailIntent(7, 0, "<b>Closed on Monday</b>"));
        assertEquals("<b>Closed on Monday</b>", loaded(text));
        Activity page = AppRun.start(detailIntent(8, 0, "http://127.0.0.1/web/notice?ssoToken="));
        // The current SSO token is appended, encoded by Uri.encode; startsWith allows more to
        // follow it.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith("http://127.0.0.1/web/notice?ssoToken=" + Uri.encode(ContextManager.getInstance().getSsoToken())));

        ShadowToast.reset();
        // Activity 6999 has nothing on the server, so the screen finishes itself and shows the
        // network-error toast. Both are awaited because the failure arrives asynchronously.
        Activity gone = AppRun.start(detailIntent(9, 6999, null));
        waitFor(gone::isFinishing);
        waitFor(() -> Screens.toast() != null);
        assertEquals(home.getString(ViewUtil.getNetworkErrorMessageResId()), Screens.toast());
    }

    @Test
    public void aPlaceWithoutExtraDetailsShowsTheDefaultIcon() {
        // Any detail screen serves as the CommonActivity host; this one needs no server answer.
        Activity detail = AppRun.start(detailIntent(7, 0, "<b>Closed on Monday</b>"));
        // A bean carrying only a name gives the place no category data for the icon.
        PoiBean place = new PoiBean();
        place.setName("Corner Noodles");
        ViewUtil.prepareCommonPoiItem((CommonActivity) detail, new Poi(place));
        assertEquals(R.drawable.poi_cat_default, shadowOf(((ImageView) detail.findViewById(R.id.poi_icon))
                .getDrawable()).getCreatedFromResId());
    }

    /**
     * Opens the detail with type 16 and time 0 and returns the fired intent unstarted, failing if
     * nothing fired within a second.
     */
    private Intent detailIntent(long messageId, long activityId, String content) {
        ActivityFlowUtil.startActivityDetail(home, messageId, activityId, 16, content, 0);
        Intent intent = AppRun.nextStarted(1000);
        assertNotNull(intent);
        return intent;
    }

    /**
     * Sends a VIEW intent to TTXFilterActivity the way an outside link arrives; the caller picks
     * up the intent it routes to with nextStarted.
     */
    private Activity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setClass(home, TTXFilterActivity.class);
        return AppRun.start(view);
    }

    /**
     * Returns the data of the last loadDataWithBaseURL on the webview, or null if none was made. A
     * loadUrl call is recorded separately and does not count.
     */
    private static String loaded(Activity detail) {
        WebView webView = (WebView) detail.findViewById(R.id.webview);
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    /**
     * The id may be held as any Number type, so it is widened through Number.
     */
    private static long id(Map<String, Object> message) {
        return ((Number) message.get("id")).longValue();
    }

    /**
     * Linear search of the loaded list. It returns null both before the list exists and when the
     * id is absent, so waitFor and assertNull can both use it.
     */
    private static MessageBean inner(long id) {
        if (TTXInnerMsgManager.getInstance().getMessageListBean() == null) {
            return null;
        }
        for (MessageBean bean : TTXInnerMsgManager.getInstance().getMessageListBean()) {
            if (bean.getId() == id) {
                return bean;
            }
        }
        return null;
    }
}
