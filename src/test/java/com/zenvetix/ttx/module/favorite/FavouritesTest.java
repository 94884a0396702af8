/*
 * Drives the favourites screen under Robolectric. Each test seeds favourites straight into the
 * server's store, opens FavoriteActivity, waits for the lists that fill from server replies, then
 * checks rows and visibilities. The first test reaches the screen from home through the history
 * entry, for the signed-in user, and ends by reading back from the server what the screen dropped.
 * The second test starts the screen by intent with a friend's user id, once for a user whose
 * favourites are open and once for one whose favourites are private.
 */
package com.zenvetix.ttx.module.favorite;

import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.coupondetail.CouponDetailTest;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.util.ContextManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.Store;

/**
 * Favourites: one's own places and coupons (FavPoi, FavCoupon), a place unstarred there is
 * dropped on the server when the screen pauses (DislikePoiBatch); a friend's favourites, and
 * none for a friend who keeps them private.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void myFavouritesListPlacesAndCouponsAndAnUnstarredPlaceIsDropped() {
        Activity home = AppRun.toHome();
        CouponDetailTest.clearUserData();
        // The signed-in user's id is read after the data is cleared; it is whose favourites get
        // seeded and later read back from the server.
        long me = ContextManager.getInstance().getCurrentUserId();
        Store store = AppRun.server().getStore();
        // Seeding holds the store's lock, as every store access in these tests does, because the
        // app's requests are served while the test runs.
        synchronized (store) {
            store.addFavourites(me, Arrays.asList(2001L, 2003L), Arrays.asList(3005L));
        }
        AppRun.tap(home, home.getString(R.string.home_history));
        // The tap only asks for the activity; nextStarted hands back the intent it started, with a
        // timeout of 1000, and the screen is built from that intent here.
        Intent intent = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.FAVORITE, intent.getComponent().getClassName());
        // Building through a controller rather than AppRun.start keeps the lifecycle in the test's
        // hands, and the pause below depends on that.
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class, intent).setup();
        final FavoriteActivity favourites = controller.get();

        final ListView places = (ListView) favourites.findViewById(R.id.list_fav_poi);
        // Rows come from a server reply, so the test polls until both exist instead of asserting
        // at once.
        waitFor(() -> places.getChildCount() == 2);
        assertEquals("Sanlitun Coffee House", text(places.getChildAt(0), R.id.title));
        assertEquals("Qianmen Roast Duck", text(places.getChildAt(1), R.id.title));
        // title_button shows on one's own favourites; the friend test below asserts it is gone
        // there.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.title_button).getVisibility());

        // The second tab switches to the coupon list, where a row shows the coupon in content and
        // its place in title.
        favourites.findViewById(R.id.tab_button_2).performClick();
        final ListView coupons = (ListView) favourites.findViewById(R.id.list_unused_coupon);
        waitFor(() -> coupons.getChildCount() == 1);
        assertEquals("Snack street 10% off", text(coupons.getChildAt(0), R.id.content));
        assertEquals("Wangfujing Snack Street", text(coupons.getChildAt(0), R.id.title));

        // Row 1 is place 2001, since unstarring it leaves only 2003 on the server, so the rows are
        // not in the seeded order.
        places.getChildAt(1).findViewById(R.id.fav_layout).performClick();
        // Unstarring only marks the row; the drop is sent on pause, so without this call the wait
        // below would time out.
        controller.pause();
        waitFor(() -> favouritePlaces(me).equals(Collections.singletonList(2003L)));

        favourites.findViewById(R.id.title_button).performClick();
        assertEquals(ActivityNames.RECENT_BROWSE, AppRun.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void aFriendsFavouritesShowWithoutStarsAndPrivateOnesDoNot() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        Store store = AppRun.server().getStore();
        long open;
        long closed;
        synchronized (store) {
            // The second argument marks Cy's favourites private, which is why the same seeded
            // place and coupon show for Bo but not for Cy.
            open = store.addUser("Bo", false).userId;
            closed = store.addUser("Cy", true).userId;
            store.addFavourites(open, Arrays.asList(2002L), Arrays.asList(3002L));
            store.addFavourites(closed, Arrays.asList(2002L), Arrays.asList(3002L));
        }
        FavoriteActivity friend = favouritesOf(open);
        final ListView places = (ListView) friend.findViewById(R.id.list_fav_poi);
        waitFor(() -> places.getChildCount() == 1);
        assertEquals("Wangfujing Snack Street", text(places.getChildAt(0), R.id.title));
        // Viewing another user's list hides the per-row star image and the title button that one's
        // own list shows.
        assertEquals(View.GONE, places.getChildAt(0).findViewById(R.id.fav_image).getVisibility());
        assertEquals(View.GONE, friend.findViewById(R.id.title_button).getVisibility());
        friend.findViewById(R.id.tab_button_2).performClick();
        final ListView coupons = (ListView) friend.findViewById(R.id.list_unused_coupon);
        waitFor(() -> coupons.getChildCount() == 1);
        assertEquals(View.GONE, coupons.getChildAt(0).findViewById(R.id.fav_layout).getVisibility());

        FavoriteActivity hidden = favouritesOf(closed);
        // The empty layout is looked up under the place list's parent, so it is the place tab's
        // empty state.
        final View none = ((ViewGroup) hidden.findViewById(R.id.list_fav_poi).getParent()).findViewById(R.id.no_result_layout);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(hidden.getString(R.string.no_fav_poi_hint), text(none, R.id.no_result_textview));
        // The list itself is then not visible, whether it is hidden or gone.
        assertFalse(hidden.findViewById(R.id.list_fav_poi).getVisibility() == View.VISIBLE);
    }

    /**
     * Starts the favourites screen for another user by putting that user's id in
     * query_fav_by_userId; AppRun.start returns the created activity.
     */
    static FavoriteActivity favouritesOf(long userId) {
        Intent intent = new Intent();
        intent.setClassName(org.robolectric.RuntimeEnvironment.getApplication(), ActivityNames.FAVORITE);
        intent.putExtra("query_fav_by_userId", userId);
        return (FavoriteActivity) AppRun.start(intent);
    }

    /**
     * The place ids the server keeps for the user, polled above to see the drop arrive.
     */
    static java.util.List<Long> favouritePlaces(long userId) {
        return AppRun.server().getFavoritePoiIds(userId);
    }

    /**
     * Text of the TextView with the given id inside a row; a missing view gives a
     * NullPointerException and a view of another type gives a ClassCastException.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
