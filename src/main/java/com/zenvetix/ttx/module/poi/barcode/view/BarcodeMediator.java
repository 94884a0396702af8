/*
 * Runs the barcode screen as a mediator: it shows either the camera scan layout or a manual
 * code-entry layout, and sends whatever code it gets as CMD_BARCODE_VALIDATE_CODE. initBarcode
 * hands this mediator to CameraManager and the FinderView. finderViewReady sets the decode frame,
 * starts the timeout and requests a preview. handlePreview passes each frame to the DecodeHandler,
 * which reports back through decodeSuccess or decodeFail. Failed scans retry until the shared
 * isTimeout flag is set, and then the manual layout takes over; a SHOW_BARCODE_FAIL notification
 * also leads there.
 */
package com.zenvetix.ttx.module.poi.barcode.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.camera.CameraManager;
import com.zenvetix.ttx.module.camera.CameraPreview;
import com.zenvetix.ttx.module.camera.DecodeHandler;
import com.zenvetix.ttx.module.camera.FinderView;
import com.zenvetix.ttx.module.camera.ICameraHandler;
import com.zenvetix.ttx.module.camera.IFinderViewListener;
import com.zenvetix.ttx.util.TTXLogger;
import com.zenvetix.ttx.util.TimerUtil;
import com.zenvetix.ttx.util.ViewUtil;

import java.util.TimerTask;

import org.puremvc.java.multicore.interfaces.INotification;

public class BarcodeMediator extends CommonMediator
		implements
			ICameraHandler,
			IFinderViewListener,
			DecodeHandler.IDecodeHelper {

	private CameraPreview cameraPreview;
	private DecodeHandler decoder;
	
	/**
	 * Time in milliseconds after which the next decodeFail switches to manual input instead of
	 * scanning again.
	 */
	private final int SCAN_TIMEOUT = 10000;
	/**
	 * Written by the timer task and read by decodeFail and showTTXCodeInput; startTimeoutRecorder
	 * resets it for each scan.
	 */
	private boolean isTimeout = false;
	private TimerTask timeoutTask;

	public BarcodeMediator(CommonMvcActivity atv) {
		super(atv);
		// One decoder serves the whole mediator; finderViewReady later gives it the frame
		// rectangle.
		decoder = new DecodeHandler(this);
	}

	@Override
	public String[] listNotificationInterestsDelegate() {
		return new String[] { "SHOW_BARCODE_MAIN",
				"SHOW_BARCODE_FAIL" };
	}

	@Override
	public void handleNotificationDelegate(INotification notification) {
		String notificationName = notification.getName();
		if ("SHOW_BARCODE_MAIN"
				.equals(notificationName)) {
			initBarcode(true);
		} else if ("SHOW_BARCODE_FAIL"
				.equals(notificationName)) {
			// The body is the server response code; a null body is treated as a network failure
			// rather than being mapped to a message.
			String resCode = (String) notification.getBody();
			if (resCode == null) {
				ViewUtil.showNetworkErrorMessage(activity);
			} else {
				ViewUtil.showToastMessage(activity, getFailMessageResId(resCode));
			}

			// showTTXCodeInput swaps layouts and touches views, so it is posted through
			// postOnUIThread rather than called directly.
			postOnUIThread(new Runnable() {

				@Override
				public void run() {
					showTTXCodeInput();
				}
			});

		}
	}

	/**
	 * protocol defined response code: 6:code不存在 2:優惠券尚未上架
	 * 7:使用範圍限制 3: 已經下載 4: 優惠券尚未開始使用
	 * 5:超過使用次數限制 501 API application exception / failure
	 */
	private int getFailMessageResId(String resCode) {
		// Codes are compared as strings, so any code not listed (for example "9") falls through to
		// coupon_system_error.
		return "6".equals(resCode) 
				? R.string.barcode_ttx_invalid
				:"2".equals(resCode)
					? R.string.barcode_ttx_coupon_not_exist
					: "7".equals(resCode) 
						? R.string.barcode_ttx_coupon_poi_not_match
						: "3".equals(resCode)
							? R.string.coupon_download_already
							: "4".equals(resCode) 
								? R.string.coupon_can_not_use
								: "5".equals(resCode) 
									? R.string.coupon_exceed_use_times
									: "501".equals(resCode) 
										? R.string.barcode_ttx_input_code_fail_hint
										: R.string.coupon_system_error;
	}

	private void initBarcode(boolean isNeedCheckLayout) {
		// SHOW_BARCODE_MAIN passes true so an already shown manual layout is not replaced; the
		// rescan button passes false to force the scan layout back.
		if(isNeedCheckLayout && isManualInputLayout()){
			return;
		}
		activity.setContentView(R.layout.barcode_scan);
		
		//keep width and height consistent
		WindowManager manager = (WindowManager) activity
				.getSystemService(Activity.WINDOW_SERVICE);
		
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();

		View view = this.findViewById(R.id.scan_frame);
		// The frame is sized from the display width alone, so a display 720 pixels wide gives a
		// 720x720 scan frame.
		view.setLayoutParams(new FrameLayout.LayoutParams(width, width));

		cameraPreview = (CameraPreview) findViewById(R.id.barcode_camera);
		CameraManager cameraManager = CameraManager.getInstance();
		// This mediator is given to the camera as its ICameraHandler, which is how handlePreview
		// receives frames.
		cameraManager.initCameraConfig(cameraPreview, this);

		FinderView barcodeFinderView = (FinderView) findViewById(R.id.barcode_finder_view);
		// Scanning starts only when the finder view calls finderViewReady with its frame.
		barcodeFinderView.setFinderViewListener(this);

		View retry_button = findViewById(R.id.retry_barcode_button);
		retry_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				retryBarcode();
			}
		});
	}
		
	
	private void showTTXCodeInput() {
		//stop camera preview.
		CameraManager.getInstance().stopPreview();
		
		// A repeated failure while the manual layout is showing only shakes and clears the field
		// rather than rebuilding the screen.
		if (isManualInputLayout()) {
			refreshTTXCodeInputScreen();
		}else{
			activity.setContentView(R.layout.barcode_manual_input);
			activity.dismissLoading();
			// isTimeout is still true here when the switch came from decodeFail, so the toast
			// tells the user the scan timed out.
			if (isTimeout) {
				ViewUtil.showToastMessage(activity, R.string.barcode_ttx_scan_timeout);
			}

			ViewUtil.setScreenTitle(activity, "");
			final TextView titleButton = (TextView) activity.findViewById(R.id.title_button);
			titleButton.setText(R.string.barcode_ttx_rescan);
			titleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideSoftKeyboard();

					// initBarcode(false) runs 150 ms after the keyboard hide is requested; false
					// skips the layout check, which would otherwise find the manual layout still
					// shown and return.
					v.postDelayed(new Runnable() {

						@Override
						public void run() {
							initBarcode(false);
						}
					}, 150);
				}
			});

			final EditText editor = (EditText) findViewById(R.id.edit_ttx_code);
			ViewUtil.showSoftKeyboard(activity, editor);
	
			findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					String barcode = editor.getText().toString();
					if (barcode != null && barcode.length() > 0) {
						// The suffix marks typed codes, so "ABC123" is sent as "ABC123manual";
						// scanned codes are sent without it.
						String code = barcode + "manual";
						sendNotification("CMD_BARCODE_VALIDATE_CODE", code);
	
					} else {
						ViewUtil.showToastMessage(activity, R.string.barcode_ttx_not_empty);
					}
				}
			});	
		}
	}
		
	private boolean isManualInputLayout(){
		// The current screen is told apart by whether the manual layout's root id can be found;
		// null means the scan layout is shown.
		View rootLayout = findViewById(R.id.barcode_manual_input_layout);
		return rootLayout != null;		
	}
	
	private void hideSoftKeyboard() {
		View view = this.findViewById(R.id.edit_ttx_code);
		ViewUtil.hideSoftKeyboard(activity, view);
	}
	
	private void refreshTTXCodeInputScreen() {
		EditText editor = (EditText) findViewById(R.id.edit_ttx_code);

		// vibrate to signal the failed input
		Vibrator vibrator = (Vibrator) activity
				.getSystemService(Activity.VIBRATOR_SERVICE);
		vibrator.vibrate(50);

		Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
		editor.startAnimation(shake);
		// Clearing the text lets the fail hint show in place of the rejected code.
		editor.setText("");
		editor.setHint(R.string.barcode_ttx_input_code_fail_hint);
	}

	private void doScan() {		
		CameraManager.getInstance().requestPreview();
	}

	private void startTimeoutRecorder() {
		isTimeout = false;
		// Cancelling the earlier task keeps a timer from a previous scan from setting isTimeout
		// too early.
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
		timeoutTask = new TimerTask() {

			@Override
			public void run() {
				isTimeout = true;
			}
		};
		TimerUtil.schedule(timeoutTask, SCAN_TIMEOUT);
	}

	// ***********************************************************
	// Barcode scanning
	// ***********************************************************
	@Override
	public void finderViewReady(Rect finderFrame) {
		// A failed camera open ends the activity, since no scan can run without it.
		if (cameraPreview != null && cameraPreview.isOpenCameraSuccess()) {
			TTXLogger.log("==barcode== finder view ready");
			// Both offsets are 0, so the finder rectangle is passed to the decoder unshifted.
			decoder.setFinderFrame(finderFrame, 0, 0);
			startTimeoutRecorder();
			doScan();
		} else {
			ViewUtil.showToastMessage(activity, R.string.barcode_open_camera_fail);
			activity.finish();
		}
	}

	@Override
	public void handlePreview(byte[] data) {
		TTXLogger.log("==barcode== handle preview array data: " + data.length);
		Camera.Size previewSize = CameraManager.getInstance().getPreviewSize();
		// The raw preview bytes are decoded with the preview size CameraManager reports, so the
		// two must describe the same frame.
		decoder.decode(data, previewSize.width, previewSize.height);
	}

	@Override
	public void decodeFail() {
		// The timeout only takes effect here, at the next failed decode, not at the moment the
		// timer fires.
		if (isTimeout) {
			showTTXCodeInput();
		} else {
			// wait for a while before the next scan
			try {
				// An interrupt is swallowed, so the retry still runs.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			doScan();
		}
	}

	@Override
	public void decodeSuccess(Bitmap barcodeScreenshot, final String barcdoeContent) {
		// change the frame bar color
		ViewGroup view = (ViewGroup) findViewById(R.id.scan_frame);
		int count = view.getChildCount();
		// Each child of the scan frame is recolored, so every bar of the frame turns dark green.
		for (int i=0;i<count;i++) {
			view.getChildAt(i).setBackgroundResource(R.color.dark_green);
		}

		if (!barcodeScreenshot.isRecycled()) {
			// The screenshot is not used after this point, so its pixel memory is released at
			// once.
			barcodeScreenshot.recycle();
		}
		showSuccessAnimation();
		// The 500 ms delay lets the success animation play before the preview stops and validation
		// starts.
		view.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				CameraManager.getInstance().stopPreview();
				sendNotification("CMD_BARCODE_VALIDATE_CODE", barcdoeContent);
			}
		}, 500);
	}

	private void showSuccessAnimation() {
		View view = findViewById(R.id.scan_frame);
		Animation shake = AnimationUtils.loadAnimation(activity,
				R.anim.scan_barcode_success);
		view.startAnimation(shake);
	}

	private void retryBarcode() {
		// Restores the finder view over the result view and requests a new preview; the timeout is
		// not restarted.
		findViewById(R.id.barcode_finder_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.barcode_result_layout).setVisibility(View.GONE);
		doScan();
	}
}
