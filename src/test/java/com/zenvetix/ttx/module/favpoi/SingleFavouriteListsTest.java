/*
 * Exercises the two single-list favourite screens. The first test reaches FavPoiActivity through
 * ActivityFlowUtil.startFavoritePoi and builds it under a controller from the captured intent. It
 * then unfavourites one row and pauses the screen so that the server drops that place. The second
 * test starts the favourite-coupon screen with a friend's id in query_fav_coupon_by_userId, then
 * starts it again without that extra, when only the empty layout shows. Seeding holds the store's
 * lock, and rows are waited for because they come from server replies.
 */
package com.zenvetix.ttx.module.favpoi;

import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.coupondetail.CouponDetailTest;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.Store;

/**
 * The single favourite lists (started by their intents: only the disabled sliding menu, or
 * nothing, leads there): my favourite places (FavPoi; an unfavourited one is dropped with
 * DislikePoiBatch on leaving) and a friend's favourite coupons (FavCoupon).
 */
@RunWith(RobolectricTestRunner.class)
public class SingleFavouriteListsTest {

    @Test
    public void myFavouritePlacesAndAnUnfavouritedOneIsDroppedOnLeaving() {
        Activity home = AppRun.toHome();
        CouponDetailTest.clearUserData();
        long me = ContextManager.getInstance().getCurrentUserId();
        Store store = AppRun.server().getStore();
        synchronized (store) {
            store.addFavourites(me, Arrays.asList(2001L, 2002L), Collections.<Long>emptyList());
        }
        ActivityFlowUtil.startFavoritePoi(home, 0);
        Intent intent = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.MY_FAV_POI, intent.getComponent().getClassName());
        // A controller is used so the test can pause the screen; the drop is only sent when the
        // screen is left.
        ActivityController<FavPoiActivity> controller = Robolectric.buildActivity(FavPoiActivity.class, intent).setup();
        final ListView places = (ListView) controller.get().findViewById(R.id.list_my_fav_poi);
        waitFor(() -> places.getChildCount() == 2);
        // Rows name their place in poi_name.
        assertEquals("Wangfujing Snack Street", text(places.getChildAt(0), R.id.poi_name));

        // Row 0 is place 2002, since unliking it leaves the server with only 2001.
        places.getChildAt(0).findViewById(R.id.layout_like_icon).performClick();
        // Without the pause nothing is sent, and the wait below would time out.
        controller.pause();
        waitFor(() -> AppRun.server().getFavoritePoiIds(me).equals(Collections.singletonList(2001L)));
    }

    @Test
    public void aFriendsFavouriteCouponsAndNoneWithoutAFriend() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        Store store = AppRun.server().getStore();
        long friend;
        synchronized (store) {
            // Di is added with the same false flag as the open user in FavouritesTest, so Di's
            // coupons can be seen.
            friend = store.addUser("Di", false).userId;
            store.addFavourites(friend, Collections.<Long>emptyList(), Arrays.asList(3001L, 3007L));
        }
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), ActivityNames.FAV_COUPON);
        intent.putExtra("query_fav_coupon_by_userId", friend);
        Activity theirs = AppRun.start(intent);
        final ListView coupons = (ListView) theirs.findViewById(R.id.list_fav_coupon);
        // Two coupons, 3001 and 3007, are seeded; the rows are checked by title only, in the order
        // the screen lays them out.
        waitFor(() -> coupons.getChildCount() == 2);
        assertEquals("CNY 68", text(coupons.getChildAt(0), R.id.coupon_title));
        assertEquals("20% off", text(coupons.getChildAt(1), R.id.coupon_title));

        // The same intent without the friend id: with no user to query, the screen shows its empty
        // layout and hides the list.
        intent.removeExtra("query_fav_coupon_by_userId");
        Activity nobody = AppRun.start(intent);
        assertEquals(View.VISIBLE, nobody.findViewById(R.id.no_result_layout).getVisibility());
        assertEquals(View.GONE, nobody.findViewById(R.id.list_fav_coupon).getVisibility());
    }

    /**
     * Same lookup as FavouritesTest.text: a missing view gives a NullPointerException and a view
     * of another type gives a ClassCastException.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
