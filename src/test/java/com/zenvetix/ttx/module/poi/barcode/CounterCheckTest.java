/*
 * Takes coupons from their detail pages to the scanner and checks what happens with each code. The
 * QR test reaches the coupon through a place's detail, scans the coupon's own code, and feeds the
 * scanner's result back to the detail by hand so the used list updates. The mismatch test scans a
 * different code and then types codes into the form. The last test applies coupon 3003 on the
 * server, then tries it again and with a wrong code, counting its used records in the Store.
 * scanFrom clicks the detail's scan button and registers a back camera before starting the intent
 * that click produced, and releaseDetails runs after each test.
 */
package com.zenvetix.ttx.module.poi.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.EditText;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.ShadowLegacyToast;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.coupondetail.CouponDetailTest;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.poi.detail.PoiDetailTest;
import com.zenvetix.ttx.module.poi.result.PoiResultTest;
import com.zenvetix.ttx.module.profile.Screens;
import com.zenvetix.ttx.util.ContextManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * Checking a coupon at the counter. A QR coupon (usage type 2): the scanned or typed code must
 * match the coupon's code; a match returns to the coupon, a mismatch says so and asks to type it.
 * Other coupons are applied on the server with the scanned code, once.
 */
@RunWith(RobolectricTestRunner.class)
public class CounterCheckTest {

    /**
     * The QR coupon's own code; the typing test accepts its last ten characters, "QD20240001".
     */
    private static final String QR = "COUPON-QD20240001";

    @After
    public void release() {
        PoiDetailTest.releaseDetails();
    }

    @Test
    public void theCouponsOwnCodeIsAcceptedAndReturnedToTheCoupon() throws Exception {
        PoiResultTest.home();
        // From Noodle Bar's coupons: 3011 and 3013 are pages of one pager, and both load.
        Activity place = PoiDetailTest.await(AppRun.start(PoiDetailTest.byId(1005)));
        // Tapping the coupon's title on the place detail starts the coupon pager, which is started
        // next.
        AppRun.tap(place, "Free side dish with any noodles");
        Activity detail = AppRun.start(AppRun.nextStarted(1000));
        assertTrue(AppRun.waitFor(() -> AppRun.find(detail.getWindow().getDecorView(), "Free drink by SMS") != null));
        // Remembers the used list's size so that the growth after the scan can be detected.
        int used = CouponManager.getInstance().getUsedCouponList().size();
        Activity scanner = scanFrom(detail);
        scan(scanner, QR);
        AppRun.waitFor(scanner::isFinishing);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // A match finishes the scanner with RESULT_OK and isQrCodeMatch set to true.
        assertTrue(shadowOf(scanner).getResultIntent().getBooleanExtra("isQrCodeMatch", false));
        // Back on the pager, the scanned coupon is the one marked used.
        shadowOf(detail).receiveResult(scanner.getIntent(), Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The detail gets the scanner's result only through the receiveResult call above; the used
        // list then grows, with 3011, the scanned coupon, as its first entry.
        assertTrue(AppRun.waitFor(() -> CouponManager.getInstance().getUsedCouponList().size() > used));
        assertEquals(3011, CouponManager.getInstance().getUsedCouponList().get(0).getCouponJson().getId());
    }

    @Test
    public void anotherCodeIsRefusedAndTheTypedLastTenCharactersAreAccepted() throws Exception {
        PoiResultTest.home();
        // Coupon 3011, opened through its link with place 1005.
        Activity scanner = openFromDetail(3011, 1005);
        scan(scanner, "COUPON-QD20249999");
        // A mismatch leaves the scanner open and switches it to the typing form.
        awaitTyping(scanner);
        assertTrue(ShadowLegacyToast.latestTexts().contains(scanner.getString(R.string.barcode_ttx_coupon_poi_not_match)));
        assertFalse(scanner.isFinishing());

        EditText code = (EditText) scanner.findViewById(R.id.edit_ttx_code);
        // Ten characters, but those of the wrong code: rejected, the hint changes and the scanner
        // stays open.
        code.setText("QD20249999");
        scanner.findViewById(R.id.button).performClick();
        AppRun.idle();
        assertFalse(scanner.isFinishing());
        assertEquals(scanner.getString(R.string.barcode_ttx_input_code_fail_hint), code.getHint().toString());

        // The last ten characters of QR are accepted, and the scanner finishes with isQrCodeMatch
        // set.
        code.setText("QD20240001");
        scanner.findViewById(R.id.button).performClick();
        AppRun.idle();
        assertTrue(scanner.isFinishing());
        assertTrue(shadowOf(scanner).getResultIntent().getBooleanExtra("isQrCodeMatch", false));
    }

    @Test
    public void aCouponOfAnotherKindIsAppliedOnTheServerOnceWithItsCode() throws Exception {
        PoiResultTest.home();
        long userId = ContextManager.getInstance().getCurrentUserId();
        // Counts the server's records first, so the checks below compare by difference.
        int used = used(userId);
        Activity scanner = openFromDetail(3003, 1004);
        scan(scanner, "TTXC003003");
        AppRun.waitFor(scanner::isFinishing);
        assertTrue(scanner.isFinishing());
        // The result carries resCode "0", and the Store gains exactly one used record for 3003.
        assertEquals("0", shadowOf(scanner).getResultIntent().getStringExtra("resCode"));
        assertEquals(used + 1, used(userId));

        // A second use, and a code of another coupon, are refused with the server's reason.
        scanner = openFromDetail(3003, 1004);
        scan(scanner, "TTXC003003");
        awaitTyping(scanner);
        // The repeated use is refused with coupon_download_already, and the scanner switches to
        // typing.
        assertTrue(ShadowLegacyToast.latestTexts().contains(scanner.getString(R.string.coupon_download_already)));
        ((EditText) scanner.findViewById(R.id.edit_ttx_code)).setText("TTXC003001");
        scanner.findViewById(R.id.button).performClick();
        // scanner was reassigned above, so the lambda below captures this effectively final copy
        // instead.
        Activity typing = scanner;
        AppRun.waitFor(() -> ShadowLegacyToast.latestTexts().contains(typing.getString(R.string.barcode_ttx_invalid)));
        assertTrue(ShadowLegacyToast.latestTexts().contains(scanner.getString(R.string.barcode_ttx_invalid)));
        assertFalse(scanner.isFinishing());
        // Neither refusal adds a used record.
        assertEquals(used + 1, used(userId));
    }

    /**
     * Counts the user's used records of coupon 3003, reading under the Store's lock.
     */
    private static int used(long userId) {
        synchronized (AppRun.server().getStore()) {
            return AppRun.server().getStore().usedCouponsOf(userId, 3003).size();
        }
    }

    /**
     * edit_ttx_code only exists once the scanner shows the typing form.
     */
    private static void awaitTyping(Activity scanner) {
        AppRun.waitFor(() -> scanner.findViewById(R.id.edit_ttx_code) != null);
    }

    /** The scanner as the "scan" of the coupon's detail (opened by the coupon's link) opens it. */
    private static Activity openFromDetail(long couponId, long poiId) {
        return scanFrom(CouponDetailTest.openCouponLink(couponId, poiId));
    }

    /** The scanner as the "scan" shown on the coupon detail opens it. */
    private static Activity scanFrom(Activity detail) {
        // The scan button can appear after the detail loads, so the test waits until Screens.shown
        // finds it visible.
        assertTrue(AppRun.waitFor(() -> Screens.shown(detail.getWindow().getDecorView(), R.id.scan_barcode_button) != null));
        Screens.shown(detail.getWindow().getDecorView(), R.id.scan_barcode_button).performClick();
        // Registered after the click but before start, so the scanner sees a back camera at index
        // 0 when it is created.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        return AppRun.start(AppRun.nextStarted(1000));
    }

    /**
     * Uses the same frame-building scan as BarcodeTest, through its package-private helper.
     */
    private static void scan(Activity scanner, String text) throws Exception {
        BarcodeTest.scan(scanner, text);
    }
}
