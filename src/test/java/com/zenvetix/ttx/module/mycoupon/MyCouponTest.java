/*
 * Builds the state the coupon screen needs by going through other screens: one coupon is starred
 * from its detail page and another is used. The test then opens MyCouponActivity by its activity
 * name through a Robolectric controller, so it can later pause, stop and destroy it. It checks the
 * favourites tab, then the used tab. Finally it unstars the favourite and verifies that the server
 * keeps the star until the activity is torn down.
 */
package com.zenvetix.ttx.module.mycoupon;

import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.coupondetail.CouponDetailTest;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.util.ContextManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * My coupons (started by its intent; only the disabled sliding menu leads there): the
 * favourites tab and the used tab, and a favourite unstarred there is dropped on the server
 * (DislikeCouponBatch) when the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCouponTest {

    @Test
    public void listsFavouriteAndUsedCouponsAndDropsAnUnstarredFavourite() {
        AppRun.toHome();
        // Starts from cleared user data, which the exact count of 1 in the favourites list below
        // depends on.
        CouponDetailTest.clearUserData();
        // Coupon 3005 is opened through its link with place 1002.
        final Activity favourite = CouponDetailTest.openCouponLink(3005, 1002);
        favourite.findViewById(R.id.fav_button).performClick();
        // The star reaches the server asynchronously; waiting on the server's favourite ids
        // confirms it landed before the list is read.
        waitFor(() -> favourites().contains(3005L));
        final Activity used = CouponDetailTest.openCouponLink(3006, 1006);
        used.findViewById(R.id.coupon_use_button).performClick();
        waitFor(() -> CouponDetailTest.usedFirst(3006));

        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), ActivityNames.MY_COUPON);
        // setup() runs create, start and resume; keeping the controller lets the test drive the
        // later lifecycle steps itself.
        ActivityController<MyCouponActivity> controller = Robolectric.buildActivity(MyCouponActivity.class, intent).setup();
        final Activity mine = controller.get();
        AppRun.idle();
        final ListView favList = (ListView) mine.findViewById(R.id.list_unused_coupon);
        waitFor(() -> favList.getChildCount() == 1);
        assertEquals("10% off", ((TextView) favList.getChildAt(0).findViewById(R.id.coupon_title)).getText().toString());

        mine.findViewById(R.id.tab_button_2).performClick();
        AppRun.idle();
        final ListView usedList = (ListView) mine.findViewById(R.id.list_used_coupon);
        // The used list fills after the tab switch, so the test waits for at least one row.
        waitFor(() -> usedList.getChildCount() > 0);
        String when = ((TextView) usedList.getChildAt(0).findViewById(R.id.coupon_time)).getText().toString();
        assertTrue(when, when.endsWith(mine.getString(R.string.coupon_time_used)));
        // A used coupon's row shows no favourite star.
        assertEquals(View.GONE, usedList.getChildAt(0).findViewById(R.id.fav_image).getVisibility());

        favList.getChildAt(0).findViewById(R.id.fav_layout).performClick();
        // Unstarring on the list does not change the server yet.
        assertTrue(favourites().contains(3005L));
        // Only tearing the activity down sends the drop, which the waitFor below then observes.
        controller.pause().stop().destroy();
        waitFor(() -> !favourites().contains(3005L));
        assertFalse(favourites().contains(3005L));
    }

    /**
     * Reads the current user's favourite ids straight from the server rather than from the app.
     */
    static java.util.List<Long> favourites() {
        return AppRun.server().getFavoriteCouponIds(ContextManager.getInstance().getCurrentUserId());
    }
}
