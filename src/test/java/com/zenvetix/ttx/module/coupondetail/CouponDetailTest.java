package com.zenvetix.ttx.module.coupondetail;

import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.module.common.FavPoiManager;
import com.zenvetix.ttx.util.ContextManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Store;

import static org.robolectric.Shadows.shadowOf;

/** Coupon detail: opened by a ttx://coupon link, the coupon comes from GetCoupon. */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailTest {

    @Test
    public void aCouponLinkOpensTheDetailWithTheCouponAndItsPlace() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        Activity detail = openCouponLink(3001, 1001);
        assertEquals("20% off roast duck", text(detail, R.id.title));
        assertEquals("20% off", text(detail, R.id.coupon_title));
        assertEquals("Dine-in only", text(detail, R.id.clause));
        // Once the coupon has loaded, the loading overlay is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.common_screen_loading).getVisibility());
        assertTrue(AppRun.visibleTexts(detail).toString(), AppRun.visibleTexts(detail).contains("Qianmen Roast Duck"));
        // A second link, to the CNY 50 off coupon at place 1004, shows that a different coupon
        // fills the same fields.
        Activity cash = openCouponLink(3003, 1004);
        assertEquals("CNY 50 off", text(cash, R.id.coupon_title));
        assertEquals("Not valid with other offers", text(cash, R.id.clause));
    }

    /** Starts the link as an outside app would and the detail screen that the app then opens. */
    public static Activity openCouponLink(long couponId, long poiId) {
        AppRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ttx://app/coupon?cid=" + couponId + "&pid=" + poiId)));
        // The link's activity must hand on to the detail screen, and the wait allowed for it is
        // much longer than the 1000 used for in-app screens.
        Intent next = AppRun.nextStarted(20000);
        assertEquals(ActivityNames.COUPON_DETAIL, next.getComponent().getClassName());
        final Activity detail = AppRun.start(next);
        // Returns only once the title is visible, so callers can read the loaded fields straight
        // away.
        waitFor(() -> detail.findViewById(R.id.title) != null
                && detail.findViewById(R.id.title).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * Starts the signed-in account afresh: the app keeps one account for the whole test run, so
     * its favourites, coupon uses and browsing from earlier tests are dropped on the server and on
     * the device.
     */
    public static void clearUserData() {
        // The server's copy is cleared under the store's lock, and then the device's favourite
        // coupons and places are cleared.
        Store store = AppRun.server().getStore();
        synchronized (store) {
            store.clearUserData(ContextManager.getInstance().getCurrentUserId());
        }
        FavCouponManager.getInstance().clear();
        FavPoiManager.getInstance().clear();
    }

    /** The uses of a coupon that the server holds for the signed-in user. */
    static List<Map<String, Object>> usesOf(long couponId) {
        Store store = AppRun.server().getStore();
        List<Map<String, Object>> uses = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            // Casting to Number compares couponId whether the store boxed it as an Integer or a
            // Long.
            for (Map<String, Object> use : store.couponInstsOf(ContextManager.getInstance().getCurrentUserId())) {
                if (((Number) use.get("couponId")).longValue() == couponId) {
                    uses.add(use);
                }
            }
        }
        // The uses stay in the store's order, so callers can index from a size taken before the
        // use.
        return uses;
    }

    /** Whether the coupon heads the uses that the device keeps (CouponManager's used list). */
    public static boolean usedFirst(long couponId) {
        List<CouponInstBean> used = CouponManager.getInstance().getUsedCouponList();
        // An empty used list gives false rather than failing.
        return !used.isEmpty() && used.get(0).getCouponBeanId() == couponId;
    }

    /** The text of the last toast shown, or null. */
    static String lastToast() {
        // Robolectric records every toast shown in the application, so the last one in the list is
        // the newest.
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.isEmpty()) {
            return null;
        }
        // The text is read from the toast's own R.id.text_tip view, and null is returned when that
        // view is missing.
        View tip = toasts.get(toasts.size() - 1).getView().findViewById(R.id.text_tip);
        return tip == null ? null : ((TextView) tip).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
