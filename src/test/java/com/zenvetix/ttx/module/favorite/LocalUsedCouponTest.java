/*
 * Checks the used-coupon screen before and after a use, in one test. With cleared data only the
 * empty hint shows. After coupon 3006 is used from its detail screen, one row shows with its text
 * and status, and a tap on it opens the coupon detail. The screen is started afresh by intent each
 * time, so the second start reads the new use.
 */
package com.zenvetix.ttx.module.favorite;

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


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The coupons used on this device (favorite.UsedCouponActivity, started by its intent: no
 * screen leads there): what CouponManager kept of each use, or a hint when there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalUsedCouponTest {

    @Test
    public void listsTheCouponsUsedHereAndOpensTheirDetail() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        // Cleared data leaves no used coupons, so the empty layout and its mycoupon_used_no_result
        // text show.
        Activity empty = AppRun.start(usedCoupons());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_result_layout).getVisibility());
        assertEquals(empty.getString(R.string.mycoupon_used_no_result),
                ((TextView) empty.findViewById(R.id.no_result_textview)).getText().toString());

        // Opens coupon 3006's detail, with 1007 as the second argument, and presses use; the wait
        // holds until CouponDetailTest.usedFirst reports the use.
        Activity detail = CouponDetailTest.openCouponLink(3006, 1007);
        detail.findViewById(R.id.coupon_use_button).performClick();
        waitFor(() -> CouponDetailTest.usedFirst(3006));

        Activity used = AppRun.start(usedCoupons());
        ListView list = (ListView) used.findViewById(R.id.list_used_coupon);
        // getCount asks the adapter, not the laid-out rows.
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Mall members 15% off", ((TextView) row.findViewById(R.id.content)).getText().toString());
        // A freshly used coupon shows under_way in its time indicator.
        assertEquals(used.getString(R.string.under_way),
                ((TextView) row.findViewById(R.id.time_indicator)).getText().toString());

        // performItemClick goes through the list's item listener, which must start the coupon
        // detail.
        list.performItemClick(row, 0, 0);
        assertEquals(ActivityNames.COUPON_DETAIL, AppRun.nextStarted(1000).getComponent().getClassName());
    }

    /**
     * Intent for the used-coupon screen, by class name and with no extras.
     */
    static Intent usedCoupons() {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), ActivityNames.USED_COUPON);
        return intent;
    }
}
