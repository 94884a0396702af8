/*
 * Checks the used-coupon history screen against the test server. The first test writes 22 uses for
 * the signed-in user into the server's Store, opens the screen from home and waits for a first
 * page of 20. It then checks the order, the day headers and the running or ended labels, and
 * scrolls to the end so the last two uses load. The second test opens the screen with no uses and
 * expects the hint. Both tests start with toHome and then clearUserData, so uses left by earlier
 * tests never count, and both count rows with uses().
 */
package com.zenvetix.ttx.module.coupon.used;

import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.coupondetail.CouponDetailTest;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/**
 * The used-coupon history: CouponGetApplied pages of 20, the next page loaded when the end
 * of the list is shown, grouped by day, each marked running or ended; nothing used shows a hint.
 */
@RunWith(RobolectricTestRunner.class)
public class UsedCouponHistoryTest {

    /**
     * One hour in milliseconds (3,600,000), the spacing unit for the seeded use times.
     */
    private static final long HOUR = 60L * 60 * 1000;

    @Test
    public void showsTheUsesByDayAndLoadsTheNextPageAtTheEnd() {
        Activity home = AppRun.toHome();
        CouponDetailTest.clearUserData();
        long me = ContextManager.getInstance().getCurrentUserId();
        long now = System.currentTimeMillis();
        // Each row is {couponId, poiId}, and i % 3 picks the row: i = 21 gives 3001/1001, i = 20
        // gives 3005/1002 and i = 1 gives 3002/1003.
        long[][] coupons = {{3001, 1001}, {3002, 1003}, {3005, 1002}};
        Store store = AppRun.server().getStore();
        // Holds the store's monitor, as every Store access in these tests does, while several
        // writes are made.
        synchronized (store) {
            // Counting down adds the oldest use first: use i is i × 10 hours old, so the times run
            // from 210 h ago to 10 h ago, and a 22nd use of 3004 follows at 1 h ago.
            for (int i = 21; i >= 1; i--) {
                long[] c = coupons[i % 3];
                store.addCouponUse(me, c[0], c[1], now - i * 10 * HOUR);
            }
            store.addCouponUse(me, 3004, 1002, now - HOUR);
        }

        ActivityFlowUtil.startUsedCoupon(home);
        final Activity history = AppRun.start(AppRun.nextStarted(1000));
        final ListView list = (ListView) history.findViewById(R.id.listview);
        // Only CouponInstBean rows are counted, so the day header rows don't disturb the expected
        // page size of 20.
        waitFor(() -> uses(list.getAdapter()) == 20);
        // Item 0 is a Date day header, so the newest use, 3004 at 1 h ago, sits at item 1.
        CouponInstBean newest = (CouponInstBean) list.getAdapter().getItem(1);
        assertEquals(3004, newest.getCouponBeanId());
        assertTrue(list.getAdapter().getItem(0) instanceof java.util.Date);

        // getChildAt matches adapter positions only while the list is unscrolled, which holds
        // until setSelection below.
        View firstUse = list.getChildAt(1);
        assertEquals("Wangfujing Snack Street", ((TextView) firstUse.findViewById(R.id.name)).getText().toString());
        assertEquals(history.getString(R.string.out_of_date),
                ((TextView) firstUse.findViewById(R.id.time_indicator)).getText().toString());
        // the next use, 10 h earlier, may come under the day before's header
        int next = list.getAdapter().getItem(2) instanceof CouponInstBean ? 2 : 3;
        assertEquals(history.getString(R.string.under_way),
                ((TextView) list.getChildAt(next).findViewById(R.id.time_indicator)).getText().toString());

        // Selecting the last item brings the list's end into view, and the wait for 22 shows that
        // the remaining two uses were loaded.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> uses(list.getAdapter()) == 22);
    }

    @Test
    public void withNothingUsedAHintShows() {
        Activity home = AppRun.toHome();
        CouponDetailTest.clearUserData();
        ActivityFlowUtil.startUsedCoupon(home);
        final Activity history = AppRun.start(AppRun.nextStarted(1000));
        final View hint = history.findViewById(R.id.no_result_layout);
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals(history.getString(R.string.no_used_coupon_hint),
                ((TextView) hint.findViewById(R.id.no_result_textview)).getText().toString());
    }

    /**
     * Counts the CouponInstBean items and skips header rows and any other row type; an empty
     * adapter gives 0.
     */
    static int uses(ListAdapter adapter) {
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CouponInstBean) {
                n++;
            }
        }
        return n;
    }
}
