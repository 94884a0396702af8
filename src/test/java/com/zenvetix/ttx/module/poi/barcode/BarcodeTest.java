/*
 * Feeds the scanner real QR images. openScanner registers a back camera with Robolectric's
 * ShadowCamera and starts the scanner. scan lays out and draws the finder view to start scanning,
 * takes the Camera out of CameraPreview by reflection, completes the auto focus and delivers one
 * preview frame. frame builds that NV21 frame with zxing's QRCodeWriter, at the preview size
 * CameraManager chose. The tests check where each code leads: a place code opens the place detail,
 * and an unknown code opens the typing form, where the typed code is checked for emptiness and
 * length before anything is sent.
 */
package com.zenvetix.ttx.module.poi.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.ShadowLegacyToast;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.camera.CameraManager;
import com.zenvetix.ttx.module.camera.CameraPreview;
import com.zenvetix.ttx.module.poi.result.PoiResultTest;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * Scanning a printed code with the camera (Robolectric's camera, zxing's decoding) or typing
 * it, to open the place or the coupon it names; unknown and malformed codes.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {

    @Test
    public void aScannedPlaceCodeOpensThePlacesDetail() throws Exception {
        PoiResultTest.home();
        Activity scanner = openScanner();
        // scan returns the camera it found in the preview, so non-null shows the preview had
        // opened one.
        Camera camera = scan(scanner, "TTXP002003");
        assertNotNull(camera);
        // Decoding and the lookup can take longer, hence the higher limit of 20000.
        Intent detail = AppRun.nextStarted(20000);
        assertEquals(ActivityNames.SEARCH_POI_DETAIL, detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("extra.detail.poi.bean").contains("Sanlitun Coffee House"));
        // The scanner finishes once it hands over to the detail.
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void anUnknownCodeLeadsToTypingAndATypedCouponCodeOpensTheCoupon() throws Exception {
        PoiResultTest.home();
        Activity scanner = openScanner();
        scan(scanner, "TTXC009999");
        // After an unknown code the scanner switches to the typing form, and edit_ttx_code only
        // exists from then on.
        AppRun.waitFor(() -> scanner.findViewById(R.id.edit_ttx_code) != null);
        assertTrue(ShadowLegacyToast.latestTexts().contains(scanner.getString(R.string.barcode_ttx_invalid)));
        EditText code = (EditText) scanner.findViewById(R.id.edit_ttx_code);

        // Nothing typed, then a code that is not ten characters long: no request is sent.
        scanner.findViewById(R.id.button).performClick();
        AppRun.idle();
        assertTrue(ShadowLegacyToast.latestTexts().contains(scanner.getString(R.string.barcode_ttx_not_empty)));
        code.setText("TTXC3001");
        scanner.findViewById(R.id.button).performClick();
        AppRun.idle();
        // The eight-character "TTXC3001" is rejected on the spot: the field is cleared and its
        // hint becomes the failure text.
        assertEquals("", code.getText().toString());
        assertEquals(scanner.getString(R.string.barcode_ttx_input_code_fail_hint), code.getHint().toString());

        // A ten-character code passes the local check, is sent, and opens the coupon.
        code.setText("TTXC003001");
        scanner.findViewById(R.id.button).performClick();
        Intent coupon = AppRun.nextStarted(20000);
        assertNotNull(coupon);
        // The class is matched by the end of its name, and the full name is the failure message.
        assertTrue(coupon.getComponent().getClassName(), coupon.getComponent().getClassName().endsWith("CouponDetailActivity"));
        assertTrue(scanner.isFinishing());
    }

    /** The scanner as AFU.startScanBarcode opens it, on a device with a back camera. */
    private static Activity openScanner() {
        // The camera info is registered before start so the scanner finds a back-facing camera at
        // index 0.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), ActivityNames.BARCODE);
        return AppRun.start(intent);
    }

    /**
     * Shows the camera a QR code of the text: the finder view is drawn (which starts the scan),
     * the camera focuses and hands over one preview frame holding the code.
     */
    static Camera scan(Activity scanner, String text) throws Exception {
        CameraPreview preview = (CameraPreview) scanner.findViewById(R.id.barcode_camera);
        android.view.View finder = scanner.findViewById(R.id.barcode_finder_view);
        // Laying the finder out first gives it a size; the 480 by 480 bitmap is only a surface to
        // draw on.
        PoiResultTest.layout(finder);
        finder.draw(new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)));
        // CameraPreview keeps its camera in the private field "camera", read here by reflection.
        Field field = CameraPreview.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(preview);
        // A focus request must already be pending, and it is completed with success before the
        // frame is handed over.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // The frame is built at the preview size CameraManager reports, so its byte layout matches
        // what the scanner expects.
        Camera.Size size = CameraManager.getInstance().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        AppRun.idle();
        return camera;
    }

    /** A grey NV21 frame with a QR code of the text in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 is a full-size luminance plane followed by interleaved chroma at a quarter of the
        // pixels, so width*height*3/2 bytes; 640 by 480 gives 307200 + 153600 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // The luminance plane is filled with 255, and the chroma with 128, the neutral value.
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // The code's side is three quarters of the shorter edge: at 640 by 480 that is 360,
        // centred with left (640-360)/2 = 140 and top 60.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Only dark modules are written, as luminance 0; the chroma stays neutral.
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
