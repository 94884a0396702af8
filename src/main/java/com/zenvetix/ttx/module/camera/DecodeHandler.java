/*
 * Decodes barcodes from preview frames. setFinderFrame, called after the camera is open, stores
 * the scan area in camera pixels. Each decode call starts a thread that runs decodeFrame, which
 * crops to that area, runs ZXing and renders a thumbnail. The outcome is then posted to the main
 * looper, where the helper is called.
 */
package com.zenvetix.ttx.module.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.zenvetix.ttx.util.TTXLogger;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes camera preview frames with ZXing. Each frame is decoded on its own worker thread, and the
 * result is handed to the helper on the main thread, since the helper changes views.
 */
public class DecodeHandler extends Handler {

	public interface IDecodeHelper {

		/**
		 * @param barcodeScreenshot grey thumbnail of the decoded area, half its size
		 * @param barcodeContent the decoded text
		 */
		void decodeSuccess(Bitmap barcodeScreenshot, String barcodeContent);

		void decodeFail();
	}

	private final IDecodeHelper helper;

	/** The finder frame in camera frame pixels; null decodes the whole frame. */
	private Rect finderFrame;

	public DecodeHandler(IDecodeHelper helper) {
		// The main looper makes every post below run the helper on the UI thread, whichever thread
		// built this handler.
		super(Looper.getMainLooper());
		this.helper = helper;
	}

	/**
	 * Takes the finder frame in view pixels and keeps it in camera frame pixels (see
	 * CameraUtil.convertToLandscape), so only that area is decoded. The camera must be open, since
	 * the conversion needs its preview size. The given rect is not changed.
	 */
	public void setFinderFrame(Rect frame, int borderW, int borderH) {
		finderFrame = CameraUtil.convertToLandscape(new Rect(frame), borderW, borderH);
		TTXLogger.log("==camera== decode frame: " + finderFrame);
	}

	/**
	 * Decodes one frame in the camera's default NV21 format; only its luminance plane is read.
	 * Exactly one of decodeSuccess and decodeFail follows.
	 */
	public void decode(final byte[] data, final int width, final int height) {
		// A fresh thread for each call; calls are not queued, so several frames can be decoding at
		// once.
		new Thread(new Runnable() {

			@Override
			public void run() {
				decodeFrame(data, width, height);
			}
		}).start();
	}

	private void decodeFrame(byte[] data, int width, int height) {
		Bitmap screenshot = null;
		String content = null;
		// The luminance plane alone is width*height bytes, so a 640x480 frame needs at least
		// 307200 bytes. Bad input skips decoding and reports decodeFail.
		if (data != null && width > 0 && height > 0 && data.length >= width * height) {
			// The finder frame is clipped to the frame; a frame outside it decodes the whole frame.
			Rect area = new Rect(0, 0, width, height);
			if (finderFrame != null) {
				// A 640x480 frame with a finder of (100,400)-(500,600) decodes
				// (100,400)-(500,480).
				area.intersect(finderFrame);
			}
			try {
				// The last argument false means the image is not mirrored.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, area.left,
						area.top, area.width(), area.height(), false);
				// Each call makes its own reader, so threads decoding at the same time share no
				// reader.
				Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
				content = result.getText();
				// The thumbnail is built only after a successful decode, so a failure never
				// creates a bitmap.
				screenshot = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
						source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			} catch (ReaderException e) {
				// no barcode found in this frame
			}
		}

		final Bitmap fScreenshot = screenshot;
		final String fContent = content;
		// Exactly one message is posted per frame; a non-null content decides between success and
		// failure.
		post(new Runnable() {

			@Override
			public void run() {
				if (fContent != null) {
					TTXLogger.log("==camera== decode success: " + fContent);
					helper.decodeSuccess(fScreenshot, fContent);
				} else {
					helper.decodeFail();
				}
			}
		});
	}
}
