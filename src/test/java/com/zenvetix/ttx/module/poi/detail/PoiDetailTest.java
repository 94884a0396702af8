/*
 * Drives the place detail screen under Robolectric, checking each outcome on the shown views and
 * on the test server's records. Each test starts from PoiResultTest.home() and opens a detail in
 * one of two ways: through the nearby results list, or with the intent that byId builds. It then
 * calls await, which returns only once the screen's proxy holds the reply and the header is
 * visible. Every detail opened goes into OPENED, and the @After hook unregisters those screens
 * from the message centre. The other POI test classes reuse byId, await, text and releaseDetails
 * in the same order.
 */
package com.zenvetix.ttx.module.poi.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.ShadowLegacyToast;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.detail.model.PoiDetailProxy;
import com.zenvetix.ttx.module.home.HomeActivity;
import com.zenvetix.ttx.module.poi.result.PoiResultTest;
import com.zenvetix.ttx.module.recentbrowse.RecentBrowseManager;
import com.zenvetix.ttx.util.ContextManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Place detail, favouriting it, calling it or showing it on a map. */
@RunWith(RobolectricTestRunner.class)
public class PoiDetailTest {

    @Test
    public void aPlaceFromTheResultsShowsItsDetailAndIsRecordedAsBrowsed() {
        // The cast holds because home() hands back the home screen; a nearby tap with a null view
        // starts the results screen, which nextStarted returns and AppRun.start brings up.
        Activity home = PoiResultTest.home();
        ((HomeActivity) home).onNearbyClicked(null);
        Activity result = AppRun.start(AppRun.nextStarted(1000));
        ListView list = PoiResultTest.awaitList(result, R.id.poi_list);
        // Clicking position 0 with no item view opens the first listed place, whose name and
        // details are asserted below.
        list.performItemClick(null, 0, 0);
        Activity detail = await(AppRun.start(AppRun.nextStarted(1000)));

        assertEquals("Qianmen Roast Duck", text(detail, R.id.poi_name));
        assertEquals("Average cost: CNY 150", text(detail, R.id.poi_avg));
        // The address, phone and hours rows share one row layout, so each value is read from that
        // row's inner R.id.textview rather than from the activity.
        assertEquals("30 Qianmen Street", text(detail.findViewById(R.id.address_layout), R.id.textview));
        assertEquals("010-65000001", text(detail.findViewById(R.id.phone_layout), R.id.textview));
        assertEquals("11:00-21:00", text(detail.findViewById(R.id.time_layout), R.id.textview));
        // texts flattens every text view under the introduction row, so the check passes whichever
        // child holds the sentence.
        assertTrue(texts(detail.findViewById(R.id.introduce_layout)).contains("Roast duck over fruit wood since the old days."));
        // Its one running coupon, and no hot spot lists it.
        assertEquals("20% off roast duck", text(detail.findViewById(R.id.coupon_list_layout), R.id.coupon_title));
        assertEquals(View.GONE, detail.findViewById(R.id.poi_hotspot_layout).getVisibility());
        // Index 0 of the recent-browse ids is the place just opened, and the id stored there is
        // 2001.
        assertEquals(Long.valueOf(2001), RecentBrowseManager.getInstance().getPoiIds().get(0));
    }

    @Test
    public void aPlaceOpenedByIdLoadsItsDetailAndAnUnknownOneReportsAnError() {
        PoiResultTest.home();
        // byId(1002) bypasses the results screen; await still blocks until the reply is shown.
        Activity detail = await(AppRun.start(byId(1002)));
        assertEquals("Wangfujing Snack Street", text(detail, R.id.poi_name));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.poi_hotspot_layout).getVisibility());
        assertEquals("Eat around Wangfujing", text(detail.findViewById(R.id.poi_hotspot_button_layout), R.id.hotspot_name));
        // Only the running coupon shows, not the expired one.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.coupon_list_layout)).getChildCount());
        assertEquals("Snack street 10% off", text(detail.findViewById(R.id.coupon_list_layout), R.id.coupon_title));

        ShadowToast.reset();
        // 9999 names no place, so await can't be used, because its header never turns visible; the
        // screen is added to OPENED by hand so it is still released.
        detail = AppRun.start(byId(9999));
        OPENED.add(detail);
        String failed = detail.getString(R.string.network_error);
        // Polls until the network_error text has been toasted; the assertion below repeats the
        // check in case the wait ran out.
        AppRun.waitFor(() -> ShadowLegacyToast.latestTexts().contains(failed));
        // On a failed load the header stays GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.poi_header).getVisibility());
        assertTrue(ShadowLegacyToast.latestTexts().contains(failed));
    }

    @Test
    public void theFavouriteButtonLikesThePlaceOnTheServerAndASecondTapUnlikesIt() {
        PoiResultTest.home();
        // The current user id is read once, and the server's favourites for that user are checked
        // after each tap.
        long userId = ContextManager.getInstance().getCurrentUserId();
        Activity detail = await(AppRun.start(byId(1003)));

        // First tap: the place opened as pid 1003 appears as 2003 in the server's favourites, and
        // the icon becomes fav_on.
        detail.findViewById(R.id.fav_button).performClick();
        String added = detail.getString(R.string.poi_detail_add_like_success);
        AppRun.waitFor(() -> ShadowLegacyToast.latestTexts().contains(added));
        assertTrue(AppRun.server().getFavoritePoiIds(userId).contains(2003L));
        assertTrue(ShadowLegacyToast.latestTexts().contains(added));
        // The icon is identified by the resource id its drawable was created from, read through
        // the Robolectric shadow.
        assertEquals(R.drawable.bottom_menu_icon_fav_on,
                shadowOf(((android.widget.ImageView) detail.findViewById(R.id.fav_image)).getDrawable()).getCreatedFromResId());

        // Taps within two seconds of the last are ignored; a later one removes the favourite.
        detail.findViewById(R.id.fav_button).performClick();
        // The second tap falls inside the two-second window, so after a 500 wait the favourite is
        // still held. The next wait of 1600 brings the total to 2100, past the window, so the
        // third tap counts.
        AppRun.nextStarted(500);
        assertTrue(AppRun.server().getFavoritePoiIds(userId).contains(2003L));
        AppRun.nextStarted(1600);
        detail.findViewById(R.id.fav_button).performClick();
        // The unlike is awaited by the icon flipping back to bottom_menu_icon_fav, since no toast
        // is checked for it.
        AppRun.waitFor(() -> shadowOf(((android.widget.ImageView) detail.findViewById(R.id.fav_image)).getDrawable())
                .getCreatedFromResId() == R.drawable.bottom_menu_icon_fav);
        assertFalse(AppRun.server().getFavoritePoiIds(userId).contains(2003L));
        assertEquals(R.drawable.bottom_menu_icon_fav,
                shadowOf(((android.widget.ImageView) detail.findViewById(R.id.fav_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void thePhoneRowCallsThePickedNumberAndTheAddressRowOpensTheMap() {
        PoiResultTest.home();
        Activity detail = await(AppRun.start(byId(1001)));

        // The phone row opens a menu of numbers as an AlertDialog, and the first entry is clicked
        // with a real row view taken from its adapter.
        detail.findViewById(R.id.phone_layout).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(menu);
        ListView numbers = (ListView) menu.findViewById(R.id.menu_listview);
        numbers.performItemClick(numbers.getAdapter().getView(0, null, numbers), 0, 0);
        // The number picked at position 0 is called directly with ACTION_CALL and a tel: URI.
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-65000001", call.getDataString());

        detail.findViewById(R.id.address_layout).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent's data holds the latitude, longitude and place name in q=lat,lng(name)
        // form; passing the data string as the message shows it if the check fails.
        assertTrue(map.getDataString(), map.getDataString().contains("q=39.8985,116.398(Qianmen Roast Duck)"));
    }

    /** The intent that AFU.startPoiDetail(activity, poiId, tnPoiId) sends. */
    public static Intent byId(long poiId) {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), ActivityNames.SEARCH_POI_DETAIL);
        // The detail screen takes the place from these two long extras; tpid is always 0 here, so
        // only the pid decides the place.
        intent.putExtra("extra.detail.poi.pid", poiId);
        intent.putExtra("extra.detail.poi.tpid", 0L);
        return intent;
    }

    /** The detail screens that tests opened, which stay registered for moment updates. */
    private static final List<Activity> OPENED = new ArrayList<Activity>();

    /**
     * Unregisters the detail screens that tests opened from the message centre, as their onDestroy
     * would (the test leaves them open): a later moments update would otherwise have each of them
     * reload its place with the token of its own test.
     */
    public static void releaseDetails() {
        // The cast relies on the detail activity implementing java.util.Observer; any other
        // activity in OPENED would throw here.
        for (Activity detail : OPENED) {
            TNMessageCenter.defaultMessageCenter().removeObserver((Observer) detail);
        }
        // Cleared so the next test starts empty and no screen is removed twice.
        OPENED.clear();
    }

    @After
    public void release() {
        // Runs after every test here, even a failing one, so no opened screen stays registered
        // into the next test.
        releaseDetails();
    }

    /** Lets the detail request run until its reply is shown (or 20 s pass). */
    public static Activity await(Activity detail) {
        // Added before waiting so that the screen is still released if the wait or the assertion
        // below fails.
        OPENED.add(detail);
        // Both conditions must hold: the model has the reply, and the view has shown it.
        AppRun.waitFor(() -> proxy(detail).getPoiDetail() != null
                && detail.findViewById(R.id.poi_header).getVisibility() == View.VISIBLE);
        // Lets work that is queued alongside the reply run before the caller reads the other rows.
        AppRun.idle();
        // If the 20-second wait ran out, this fails the test instead of handing back a half-loaded
        // screen.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.poi_header).getVisibility());
        return detail;
    }

    public static PoiDetailProxy proxy(Activity detail) {
        // The facade is keyed by the detail's activity name and the activity's hashCode, so each
        // open detail has its own facade. The proxy read is the one this activity fills; a facade
        // created fresh here would hold no detail.
        return (PoiDetailProxy) CommonFacade.findOrCreateFacade((CommonMvcActivity) detail, ActivityNames.SEARCH_POI_DETAIL,
                detail.hashCode(), PoiDetailFacade.class).retrieveProxy(PoiDetailProxy.PROXY_NAME);
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id names a view that isn't a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        // Same as the Activity overload, but looks inside a given row, so rows that reuse
        // R.id.textview can be told apart.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A TextView adds its own text; a view that is neither a TextView nor a ViewGroup adds
        // nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are walked in order, recursing depth first, so the texts come in layout
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
