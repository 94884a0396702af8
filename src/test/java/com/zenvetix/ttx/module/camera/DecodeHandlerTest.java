package com.zenvetix.ttx.module.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvetix.ttx.AppRun;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Barcode scanning: a camera preview frame holding a QR code is decoded to the code's text. */
@RunWith(RobolectricTestRunner.class)
public class DecodeHandlerTest {

    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    @Test
    public void decodesQrCodeInPreviewFrameToItsText() throws Exception {
        Outcome outcome = decode(frameWithQrCode("TTX-COUPON-8812"));
        assertEquals("TTX-COUPON-8812", outcome.text);
        assertTrue(outcome.screenshot.getWidth() > 0);
    }

    @Test
    public void reportsFailureForFrameWithoutCode() throws Exception {
        Outcome outcome = decode(frameWithQrCode(null));
        assertTrue(outcome.failed);
        assertNull(outcome.text);
    }

    /** Hands the frame to the decoder as the preview callback does and waits for its answer. */
    private static Outcome decode(byte[] nv21) throws InterruptedException {
        final Outcome outcome = new Outcome();
        DecodeHandler handler = new DecodeHandler(new DecodeHandler.IDecodeHelper() {
            @Override
            public void decodeSuccess(Bitmap barcodeScreenshot, String barcodeContent) {
                outcome.screenshot = barcodeScreenshot;
                outcome.text = barcodeContent;
            }

            @Override
            public void decodeFail() {
                outcome.failed = true;
            }
        });
        handler.decode(nv21, WIDTH, HEIGHT);
        assertTrue("no decode result", AppRun.waitFor(() -> outcome.text != null || outcome.failed));
        return outcome;
    }

    /** A white NV21 frame, with a QR code of the text drawn into its luminance plane if given. */
    private static byte[] frameWithQrCode(String text) throws Exception {
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 255);
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            int left = 60;
            int top = 20;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        frame[(top + y) * WIDTH + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    private static class Outcome {
        volatile String text;
        volatile Bitmap screenshot;
        volatile boolean failed;
    }
}
