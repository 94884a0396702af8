/*
 * Records Wi-Fi scan results for a chosen point of interest, shows them on screen and appends them
 * to a text file on external storage, with an optional camera recording. A point of interest comes
 * from the launching intent or from a selector screen, and it fixes the log file name and folder
 * before any scan. The scan button starts a background loop that triggers Wi-Fi scans at a
 * user-set interval for a user-set total time, while a one-second timer counts down on a blocking
 * prompt. Results from both the loop and a broadcast receiver pass through handleScanResult, which
 * updates the text view and writes a log batch. A separate thirty-second timer keeps requesting
 * locations, and the latitude and longitude written to each log row come from the latest one.
 */
package com.zenvetix.ttx.module.wifiscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaRecorder;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.CommonAsyncTask;
import com.zenvetix.ttx.location.ILocationCallback;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.TimerUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.config.TNAppStoragePathConfig;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

public class WifiScanActivity extends CommonActivity {

	/**
	 * Relative folder under external storage; the date and point-of-interest subfolders from
	 * initOutputPath are added to it.
	 */
	private static final String FOLDER_ROOT_PATH = File.separator + "ttx"
			+ File.separator + "log_wifi" + File.separator;

	/**
	 * Request code that pairs startSelectPoi with its result in onActivityResult.
	 */
	private static final int POI_SELECT_ACTION = 1111000;

	private WifiManager wifiManager;
	private TextView tv;
	private Toast toast;
	private TimerTask updateScanUITask;
	private CommonAsyncTask<Void, Void, Void> scanTask;
	private TimerTask locationUpdateTimerTask;

	private MediaRecorder mediaRecorder;
	private Camera camera;
	private SurfaceView surfaceView;

	private Poi poi;
	private WifiReceiver scanWifiReceiver;

	/**
	 * File and folder names are set only by initOutputPath, so a point of interest must be chosen
	 * before saveLogs or startMediaRecord uses them.
	 */
	private String outputFileName;
	private String outputFolderPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifiscan);

		wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		tv = (TextView) findViewById(R.id.textView);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		String poiJson = getIntent().getStringExtra("extra.common.poi");
		// With no extra or with unusable JSON, the selector is opened instead and the output path
		// stays unset until a result comes back.
		poi = JsonSerializer.getInstance().fromJsonString(poiJson, Poi.class);
		if (poi != null && poi.getPoiBean() != null) {
			initOutputPath(poi);
			ViewUtil.setScreenTitle(this, poi.getPoiBean().getName());
		} else {
			startSelectPoi();
		}
		// Only sets up listeners; the camera itself is opened later, when the preview surface is
		// shown.
		initCamera();

		// the prompt consumes all touches so the views beneath stay inactive while scanning
		findViewById(R.id.scan_prompt).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A usable selection replaces the current point of interest and starts a new log file; a
		// cancelled or empty result closes the screen only if no point of interest was ever set.
		if (requestCode == POI_SELECT_ACTION) {
			if (data != null) {
				String poiJson = data.getStringExtra("extra.common.poi");
				Poi poi = JsonSerializer.getInstance().fromJsonString(poiJson,
						Poi.class);
				if (poi != null && poi.getPoiBean() != null) {
					this.poi = poi;
					ViewUtil.setScreenTitle(this, poi.getPoiBean().getName());
					tv.setText("");
					initOutputPath(poi);
					return;
				}
			}
			if (this.poi == null) {
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// While a scan is running, back only stops it and hides the prompt, and the screen stays
		// open.
		if (findViewById(R.id.scan_prompt).getVisibility() == View.VISIBLE) {
			stopScan();
			hideScaningPrompt();
		} else {
			super.onBackPressed();
			stopScan();
			if (camera != null) {
				camera.release();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Location polling runs only while the screen is visible and is cancelled again in onStop.
		startUpdateLocationTimerTask();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopUpdateLocationTimerTask();
	}

	public void onScanButtonClicked(View v) {
		boolean isSDCardExist = TNAppStoragePathConfig.isSDCardExist();
		if (!isSDCardExist) {
			toast("sd卡不可用");
			return;
		}

		// Both checks run before the prompt appears, so a failed check shows only a toast and
		// leaves the screen unchanged.
		if (!isWifiEnable()) {
			toast("wifi不可用，请开启wifi");
			return;
		}

		showScaningPrompt();
		// The finish callback runs on the scan task's background thread, so hiding the prompt is
		// posted to the UI thread.
		startScan(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideScaningPrompt();
					}
				});
			}
		});

	}

	public void onStopButtonClicked(View v) {
		hideScaningPrompt();
		stopScan();

	}

	private void startUpdateLocationTimerTask() {
		if (locationUpdateTimerTask != null) {
			locationUpdateTimerTask.cancel();
		}
		// The callback is empty: each run only asks for a location, and generateLogString later
		// reads the result through getLastLocation.
		locationUpdateTimerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					TTXLocationManager.getInstance().requestLocation(
							new ILocationCallback() {
								@Override
								public void updateLocation() {
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// First request at once, then every 30,000 ms.
		TimerUtil.schedule(locationUpdateTimerTask, 0, 30 * 1000);
	}

	private void stopUpdateLocationTimerTask() {
		if (locationUpdateTimerTask != null) {
			locationUpdateTimerTask.cancel();
			locationUpdateTimerTask = null;
		}
	}

	private String getPoiIdIdentifierString() {
		// Used both for the log file name and for the folder name, so both carry the same ids and
		// name.
		return "pid_" + poi.getPoiBean().getId() + "_tnpid_"
				+ poi.getPoiBean().getTnPoiId() + "_" + poi.getPoiBean().getName();
	}

	private void initOutputPath(Poi poi) {
		// Each call to getFileNameTimeStamp reads the clock again, so the file name and folder
		// name can differ if a second boundary passes between them.
		outputFileName = getPoiIdIdentifierString() + "_"
				+ getFileNameTimeStamp() + ".txt";

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar months count from zero, hence the +1; day and month are not zero-padded in the
		// folder name.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);

		String folderName = year + "_" + month + "_" + day;

		folderName = folderName + File.separator + getPoiIdIdentifierString()
				+ "_" + getFileNameTimeStamp();

		outputFolderPath = FOLDER_ROOT_PATH + folderName;

	}

	private void showScaningPrompt() {
		findViewById(R.id.scan_prompt).setVisibility(View.VISIBLE);
		// Starts the countdown from now using the total time entered in minutes.
		updatePromptUi(System.currentTimeMillis(), getScanTotalTime());
		boolean recordMedia = needRecordMedia();
		// The surface only appears when recording is wanted, and showing it triggers
		// surfaceChanged, which opens the camera and starts recording.
		if (recordMedia) {
			findViewById(R.id.surfaceView).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.surfaceView).setVisibility(View.GONE);
		}
	}

	private void hideScaningPrompt() {
		findViewById(R.id.scan_prompt).setVisibility(View.GONE);
		// Hiding the surface ends it, so surfaceDestroyed stops any recording and releases the
		// camera.
		findViewById(R.id.surfaceView).setVisibility(View.GONE);
	}

	private void updatePromptUi(final long startTime, final long totalTime) {
		// Cancelling the previous timer keeps only one countdown writing to the prompt.
		if (updateScanUITask != null) {
			updateScanUITask.cancel();
		}

		updateScanUITask = new TimerTask() {
			@Override
			public void run() {
				long escapeTime = System.currentTimeMillis() - startTime;
				// Remaining whole seconds. For a 90-minute total and 65,000 ms elapsed: (5,400,000
				// - 65,000) / 1000 = 5335.
				long totalSec = (totalTime - escapeTime) / 1000;
				if (totalSec < 0) {
					cancel();
					return;
				}
				// Continuing 5335: min 88, hour 1, sec 55, then min 88 % 60 = 28, giving 1 hour 28
				// minutes 55 seconds.
				long min = totalSec / 60;
				long hour = min / 60;
				long sec = totalSec % 60;
				min = min % 60;
				final String timeString = hour + "小时" + min + "分" + sec + "秒";
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView timePromptTextView = (TextView) findViewById(R.id.time_prompt_textview);
						timePromptTextView.setText(timeString);
					}
				});
			}
		};
		TimerUtil.schedule(updateScanUITask, 0, 1000);
	}

	private void startMediaRecord() {
		try {
			// No separator between the identifier and the timestamp here, unlike the log file
			// name.
			String videoName = getPoiIdIdentifierString()
					+ getFileNameTimeStamp() + ".mp4";
			mediaRecorder = new MediaRecorder();

			// MediaRecorder expects sources before the output format and encoders after it;
			// reordering these calls makes prepare or start fail, which lands in the catch below.
			mediaRecorder.setCamera(camera);
			mediaRecorder.setPreviewDisplay(surfaceView.getHolder()
					.getSurface());
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder
					.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
			mediaRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// setOrientationHint exists only from API level 9, so older devices record without the
			// 90-degree hint.
			if (Build.VERSION.SDK_INT >= 9) {
				mediaRecorder.setOrientationHint(90);
			}

			File videoOutputFile = TNAppStoragePathConfig.getExtPublicFile(
					outputFolderPath, videoName);
			mediaRecorder.setOutputFile(videoOutputFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopMediaRecord() {
		try {
			// Recording only exists after surfaceChanged ran, so the null check covers scans
			// without video.
			if (mediaRecorder != null) {
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean needRecordMedia() {
		final ToggleButton toggleButton = (ToggleButton) findViewById(R.id.meidaRecordToggleButton);
		return toggleButton.isChecked();
	}

	@SuppressWarnings("deprecation")
	private void initCamera() {
		final ToggleButton toggleButton = (ToggleButton) findViewById(R.id.meidaRecordToggleButton);
		toggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecks the toggle at once when the device reports no camera, so
						// needRecordMedia then returns false.
						if (isChecked && !isHardwareSupportCameraFeature()) {
							toast("没有查询到摄像头硬件");
							toggleButton.setChecked(false);
						}
					}
				});

		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				stopMediaRecord();
				if (camera != null) {
					camera.release();
					camera = null;
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				try {
					// The camera is locked while the preview display and rotation are set, then
					// unlocked so the MediaRecorder set up in startMediaRecord can take it over.
					camera = Camera.open();
					camera.lock();
					camera.setPreviewDisplay(holder);
					camera.setDisplayOrientation(90);
					camera.unlock();
					startMediaRecord();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Push-buffer surfaces are needed for camera preview on older platform levels; later
		// levels ignore this setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private boolean isHardwareSupportCameraFeature() {
		return getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	private void startSelectPoi() {
		toast("请选择一个商户");
		ActivityFlowUtil.startPoiSelector(this, false, POI_SELECT_ACTION);
	}

	private String getCurrentDateString() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒",
				Locale.CHINA);
		String date = df.format(new Date());
		return date;
	}

	private String getFileNameTimeStamp() {
		// Underscores only, so the value can be used safely in file and folder names.
		SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss",
				Locale.CHINA);
		String date = df.format(new Date());
		return date;
	}

	private void saveLogs(String log) {

		final String finalLog = log;
		// Always posted to the UI thread, so file writes from different scan batches run one after
		// another.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				File file = TNAppStoragePathConfig.getExtPublicFile(
						outputFolderPath, outputFileName);

				// Each batch gets its own toast reporting whether the append succeeded.
				if (writeToFile(file, finalLog)) {
					toast("记录成功");
				} else {
					toast("记录失败, 请检测设置并退出重试");
				}
			}
		});
	}

	/**
	 * Registered lazily in startScan and removed in stopScan; it stays registered after a scan
	 * ends by itself until stopScan runs.
	 */
	public class WifiReceiver extends BroadcastReceiver {
		// 接收Wifi扫描结果
		@Override
		public void onReceive(Context c, Intent intent) {
			try {
				String action = intent.getAction();
				if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
					WifiManager wifiManager = (WifiManager) c
							.getSystemService(Context.WIFI_SERVICE);
					// 获取扫描结果
					List<ScanResult> result = wifiManager.getScanResults();
					handleScanResult(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private boolean writeToFile(File file, String log) {
		boolean result = true;
		try {
			// Opened in append mode, so each batch is added after the earlier ones in the same
			// file; any exception, including a missing folder, reports false.
			FileOutputStream fos = new FileOutputStream(file, true);
			fos.write(log.getBytes("UTF-8"));
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	private void toast(final String toastString) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Cancelling the previous toast lets a new message replace it at once instead of
				// queuing behind it.
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(WifiScanActivity.this, toastString,
						Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	private boolean isWifiEnable() {
		// Fetches the manager again if onCreate did not get one; with no Wi-Fi service the check
		// reports disabled.
		if (this.wifiManager == null) {
			this.wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		}
		if (this.wifiManager != null) {
			return this.wifiManager.isWifiEnabled();
		}
		return false;
	}

	private long getScanTotalTime() {
		// Field value in minutes. "30" gives 30 * 60 * 1000 = 1,800,000 ms; text that fails to
		// parse gives 0.
		EditText et = (EditText) findViewById(R.id.scanTotalTime);
		String timeString = et.getText().toString();
		long time = 0;
		try {
			time = Long.parseLong(timeString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time * 60 * 1000;
	}

	private long getScanIntervel() {
		// Field value in seconds, e.g. "5" gives 5000 ms; text that fails to parse gives 0, so
		// scans run back to back.
		EditText et = (EditText) findViewById(R.id.scanIntervel);
		String timeString = et.getText().toString();
		long time = 0;
		try {
			time = Long.parseLong(timeString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time * 1000;
	}

	private long getScanFloor() {
		// Floor number written into every log row and the display header; text that fails to parse
		// gives 0.
		EditText et = (EditText) findViewById(R.id.scanFloor);
		String timeString = et.getText().toString();
		long time = 0;
		try {
			time = Long.parseLong(timeString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	private void startScan(final Runnable scanFinishCallBack) {
		if (wifiManager != null) {
			if (scanWifiReceiver == null) {
				scanWifiReceiver = new WifiReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				registerReceiver(scanWifiReceiver, filter);
			}
			// Only one scan loop runs at a time; a new scan cancels the earlier one.
			if (scanTask != null) {
				scanTask.cancel(true);
			}
			scanTask = new CommonAsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					if (isPaused()) {
						return null;
					}
					long scanTotalTime = getScanTotalTime();
					long scanIntervel = getScanIntervel();
					long startScanTime = System.currentTimeMillis();
					// do-while guarantees at least one scan, so a total time of 0 still produces
					// one batch after one interval.
					do {
						try {
							wifiManager.startScan();
							// cancel(true) interrupts this sleep; the exception is caught and the
							// loop condition then sees the cancellation and exits.
							Thread.sleep(scanIntervel);
							List<ScanResult> results = wifiManager
									.getScanResults();
							handleScanResult(results);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} while (!isCancelled()
							&& System.currentTimeMillis() - startScanTime < scanTotalTime);
					// The toast shows whether the loop ended because it was cancelled or because
					// the total time ran out.
					if (isCancelled()) {
						toast("扫描停止");
					} else {
						toast("扫描完成");
					}
					scanFinishCallBack.run();
					return null;
				}
			};
			scanTask.executeTask();
		} else {
			scanFinishCallBack.run();
		}
	}

	private void stopScan() {
		if (scanTask != null) {
			scanTask.cancel(true);
		}
		if (updateScanUITask != null) {
			updateScanUITask.cancel();
		}
		// unregisterReceiver throws if the receiver is not registered, so that error is caught and
		// the field is cleared in either case.
		if (wifiManager != null && scanWifiReceiver != null) {
			try {
				unregisterReceiver(scanWifiReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			scanWifiReceiver = null;
		}
	}

	private void handleScanResult(final List<ScanResult> results) {
		// Empty or null results are ignored, so no empty batch is written.
		if (results != null && results.size() > 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// generateDisplayString sorts the list in place, so the log rows built next
					// are also strongest signal first.
					String resultString = generateDisplayString(results, "\n",
							"\n\n");
					tv.setText(resultString);
					String resultStringToLog = generateLogString(results, ";;",
							"\n");
					saveLogs(resultStringToLog);
				}
			});
		}
	}

	private String generateLogString(List<ScanResult> results,
			String innerSeparateString, String itemSeparateString) {
		StringBuffer sb = new StringBuffer();
		long pid = poi.getPoiBean().getId();
		long tnpid = poi.getPoiBean().getTnPoiId();

		// Latitude and longitude stay 0 when no location has been received yet.
		double lat = 0;
		double lon = 0;
		Location lastLocation = TTXLocationManager.getInstance()
				.getLastLocation();
		if (lastLocation != null) {
			lat = lastLocation.getLatitude();
			lon = lastLocation.getLongitude();
		}

		WifiInfo connectionInfo = wifiManager.getConnectionInfo();

		if (results != null && results.size() > 0) {
			sb.append(itemSeparateString);
			for (ScanResult r : results) {
				sb.append(pid);
				sb.append(innerSeparateString);
				sb.append(tnpid);
				sb.append(innerSeparateString);

				sb.append(lat);
				sb.append(innerSeparateString);
				sb.append(lon);
				sb.append(innerSeparateString);
				sb.append(getScanFloor());
				sb.append(innerSeparateString);

				boolean isWifiConnected = false;
				// The connected flag is true only for the row whose BSSID matches the access point
				// the device is joined to.
				if (connectionInfo != null
						&& r.BSSID.equals(connectionInfo.getBSSID())) {
					isWifiConnected = true;
				}
				sb.append(isWifiConnected);
				sb.append(innerSeparateString);

				sb.append(r.level);
				sb.append(innerSeparateString);
				sb.append(r.BSSID);
				sb.append(innerSeparateString);
				sb.append(r.capabilities);
				sb.append(innerSeparateString);
				sb.append(r.SSID);
				sb.append(itemSeparateString);

			}
		}
		return sb.toString();
	}

	private String generateDisplayString(List<ScanResult> results,
			String innerSeparateString, String itemSeparateString) {
		StringBuffer sb = new StringBuffer();
		String currentDateString = getCurrentDateString();
		sb.append("[log=start:" + currentDateString + "]");

		long floor = getScanFloor();
		sb.append(itemSeparateString);
		sb.append(keyValueToString("floor", "" + floor));

		if (results != null && results.size() > 0) {
			// strongest signal first
			Collections.sort(results, new Comparator<ScanResult>() {
				@Override
				public int compare(ScanResult lhs, ScanResult rhs) {
					// Descending by level, so an access point at -45 comes before one at -70;
					// equal levels compare as 0.
					return lhs.level < rhs.level ? 1
							: (lhs.level > rhs.level ? -1 : 0);
				}
			});
			sb.append(itemSeparateString);
			for (ScanResult r : results) {
				sb.append(keyValueToString("BSSID", r.BSSID));
				sb.append(innerSeparateString);
				sb.append(keyValueToString("SSID", r.SSID));
				sb.append(innerSeparateString);
				sb.append(keyValueToString("level", "" + r.level));
				sb.append(itemSeparateString);

			}
		}

		sb.append("[log=end]");
		sb.append(itemSeparateString);
		return sb.toString();
	}

	private String keyValueToString(String key, String value) {
		// Joins key and value with a colon, e.g. "level" and "-60" give "level:-60".
		StringBuffer sb = new StringBuffer();
		sb.append(key);
		sb.append(":");
		sb.append(value);
		return sb.toString();
	}
}
