/*
 * Checks the use button on the coupon detail screen and CouponManager's use path. Each test
 * records how many uses the server holds before acting, so the use at that index is the new one.
 * It then checks what was stored (security code, place or phone number), the device's used list,
 * the disabled button and the place alarm. Other tests cover a second use of an SMS coupon, a
 * place that does not match its coupon, a coupon without a use button, an ended coupon whose link
 * opens nothing, and a partner coupon's code screen. load() fetches coupons the way a link does,
 * for tests that call CouponManager.use directly.
 */
package com.zenvetix.ttx.module.coupondetail;

import static com.zenvetix.ttx.module.coupondetail.CouponDetailTest.lastToast;
import static com.zenvetix.ttx.module.coupondetail.CouponDetailTest.openCouponLink;
import static com.zenvetix.ttx.module.coupondetail.CouponDetailTest.text;
import static com.zenvetix.ttx.module.coupondetail.CouponDetailTest.usesOf;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.util.CouponInstRequest;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Using a coupon: the use is kept locally and sent with CouponApply (a security code for
 * usage type 5), an SMS coupon (usage type 4, to the phone number typed in its dialog) is applied
 * first and refused the second time, the partner type
 * opens its code screen, a place alert follows a use, and a use at a shop that is not the
 * coupon's is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponUseTest {

    @Test
    public void usingACouponShowsItsSecurityCodeKeepsTheUseAndSetsThePlaceAlert() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        final Activity detail = openCouponLink(3006, 1006);
        int before = usesOf(3006).size();
        detail.findViewById(R.id.coupon_use_button).performClick();
        // The use reaches the server asynchronously, so the test waits for the count to grow.
        waitFor(() -> usesOf(3006).size() > before);

        Map<String, Object> use = usesOf(3006).get(before);
        String code = text(detail, R.id.use_coupon_security_code);
        // The code shown is six digits, and it is the same securityCode the server stored for this
        // use.
        assertTrue(code, code.matches("\\d{6}"));
        assertEquals(code, use.get("securityCode"));
        assertEquals(1006, ((Number) use.get("poiId")).intValue());
        // The device's used list puts the newest use at index 0.
        assertEquals(3006, CouponManager.getInstance().getUsedCouponList().get(0).getCouponBeanId());

        // After a use, the button is disabled and its text ends with the used label.
        waitFor(() -> !detail.findViewById(R.id.coupon_use_button).isEnabled());
        assertTrue(text(detail, R.id.coupon_use_button).endsWith(detail.getString(R.string.used)));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        boolean placeAlert = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // Using |= keeps the flag true once any scheduled alarm is the place alert for place
            // 1006.
            placeAlert |= "com.fenvovel.ttx.action.service.poi.consume".equals(fired.getAction())
                    && fired.getLongExtra("extra.detail.poi.pid", 0) == 1006;
        }
        assertTrue(placeAlert);
    }

    @Test
    public void anSmsCouponIsAppliedFirstAndRefusedTheSecondTime() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        final Activity detail = openCouponLink(3013, 1005);
        int before = usesOf(3013).size();
        detail.findViewById(R.id.coupon_use_button).performClick();
        // For this coupon, the use button opens a dialog that asks for a phone number instead of
        // sending at once.
        AlertDialog phone = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) phone.findViewById(R.id.phone_number)).setText("13912345678");
        phone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> usesOf(3013).size() > before);
        // The typed phone number is stored on the use as its extraCode.
        assertEquals("13912345678", usesOf(3013).get(before).get("extraCode"));
        waitFor(() -> !detail.findViewById(R.id.coupon_use_button).isEnabled());

        final Activity again = openCouponLink(3013, 1005);
        again.findViewById(R.id.coupon_use_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String refused = again.getString(R.string.coupon_download_already);
        waitFor(() -> refused.equals(lastToast()));
        // The refused attempt adds no use, and the button stays enabled.
        assertEquals(before + 1, usesOf(3013).size());
        assertTrue(again.findViewById(R.id.coupon_use_button).isEnabled());
    }

    @Test
    public void anSmsCouponAskedForAtAShopThatIsNotItsOwnIsRefused() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        // Array slots hold the results, because locals that the lambdas assign must otherwise be
        // effectively final.
        final CouponInstBean[] loaded = new CouponInstBean[2];
        load(3003, 1004, bean -> loaded[0] = bean);
        load(3001, 1001, bean -> loaded[1] = bean);
        waitFor(() -> loaded[0] != null && loaded[1] != null);
        // The steak house's coupon, with the roast duck place picked as where it is used.
        loaded[0].setPoiInfo(loaded[1].getPoiInfo());
        // The list's size is recorded, so a refused use can be shown to leave the device's list
        // unchanged.
        int kept = CouponManager.getInstance().getUsedCouponList().size();
        final String[] outcome = new String[1];
        // CouponManager is called directly, with null for the second and third arguments, and
        // exactly one callback records its name.
        CouponManager.getInstance().use(loaded[0], null, null, new CouponManager.ICouponUseCallback() {
            public void success(CouponInstBean bean) { outcome[0] = "success"; }
            public void notExist() { outcome[0] = "notExist"; }
            public void downloadAlready() { outcome[0] = "downloadAlready"; }
            public void exceedUseTimes() { outcome[0] = "exceedUseTimes"; }
            public void canNotUseNow() { outcome[0] = "canNotUseNow"; }
            public void invalidExtraCode() { outcome[0] = "invalidExtraCode"; }
            public void couponPoiNotMatch() { outcome[0] = "couponPoiNotMatch"; }
            public void networkError() { outcome[0] = "networkError"; }
        });
        waitFor(() -> outcome[0] != null);
        assertEquals("couponPoiNotMatch", outcome[0]);
        assertEquals(kept, CouponManager.getInstance().getUsedCouponList().size());
        // The server stores no use of 3003 for the refused attempt.
        assertTrue(usesOf(3003).isEmpty());
    }

    /** Loads a coupon and its place as a ttx://coupon link does. */
    static void load(long couponId, long poiId, java.util.function.Consumer<CouponInstBean> then) {
        new CouponInstRequest().requestCouponInstBean(couponId, poiId, new CouponInstRequest.ICouponInstBeanRequstCallback() {
            public void onRequestCouponInstBeanSuccess(CouponInstBean bean) {
                then.accept(bean);
            }

            public void onRequestCouponInstBeanFail() {
            }
        });
    }

    @Test
    public void aCouponShownAtTheCounterHasNoUseButtonAndAnEndedOneDoesNotOpen() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        Activity detail = openCouponLink(3001, 1001);
        // A coupon shown at the counter hides the use controls and shows the tips.
        assertEquals(View.GONE, detail.findViewById(R.id.coupon_use_layout).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.coupon_tips_layout).getVisibility());

        // Coupon 3004 has ended, so its link shows the out-of-date toast and starts no detail
        // screen.
        AppRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ttx://app/coupon?cid=3004&pid=1002")));
        String ended = detail.getString(R.string.coupon_out_of_date);
        waitFor(() -> ended.equals(lastToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPartnerCouponOpensTheScreenWithItsDownloadedCode() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        Activity detail = openCouponLink(3012, 1003);
        // A partner coupon's button shows the verify label, and clicking it starts
        // TTXDDCouponVerifyActivity.
        assertEquals(detail.getString(R.string.coupon_use_button_dd_verify), text(detail, R.id.coupon_use_button));
        detail.findViewById(R.id.coupon_use_button).performClick();
        Intent verify = AppRun.nextStarted(20000);
        assertEquals(TTXDDCouponVerifyActivity.class.getName(), verify.getComponent().getClassName());

        Activity screen = AppRun.start(verify);
        assertEquals("Cafe pastry voucher", text(screen, R.id.coupon_title));
        assertTrue(text(screen, R.id.poi_name).length() > 0);
        // The code screen shows the coupon title, a non-empty place name and a drawn barcode.
        assertTrue(((ImageView) screen.findViewById(R.id.barcode_image)).getDrawable() != null);
    }
}
