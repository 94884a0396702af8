/*
 * A single shared instance that checks for app upgrades and sends device info to the server,
 * keeping its state in one private preferences file. init loads the saved state. On its first run,
 * or the first run after exit, it schedules a version check 60 seconds later. It also schedules
 * repeated device-info uploads when the stored app version name is missing or differs from the
 * current one. requestCheckVersion either answers a caller from the cached response or asks the
 * server. Without a caller it starts UpgradeActivity for an optional or forced upgrade. Responses
 * that offer an upgrade are saved so later inits can restore them.
 */
package com.zenvetix.ttx.module.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvetix.ttx.app.DeviceInfo;
import com.zenvetix.ttx.app.MainApplication;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.AddDeviceRequest;
import com.zenvetix.ttx.network.protocal.CheckVersionRequest;
import com.zenvetix.ttx.network.protocal.CheckVersionResponse;
import com.zenvetix.ttx.network.protocal.UserConfigRequest;
import com.zenvetix.ttx.network.protocal.UserConfigResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.SharePreferenceUtil;
import com.zenvetix.ttx.util.TimerUtil;
import com.fenvovel.ttx.data.protocol.beans.VersionResponseBean;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.Map;
import java.util.TimerTask;

public class UpgradeManager {

	/**
	 * Name of the preferences file that holds every key used here.
	 */
	private static final String APP_VERSION_INFO = "app_upgrade_version";

	private static final String DONT_REMIND = "dont_remind_version";

	private static final int NO_UPGRADE_STATUS = 0;

	private static final int OPTIONAL_UPGRADE_STATUS = 1;

	private static final int FORCED_UPGRADE_STATUS = 2;

	private static UpgradeManager instance = new UpgradeManager();

	private VersionResponseBean versionBean;

	private Context context;

	private static final String UPGRADE_INFO = "upgrade_info";

	/**
	 * Built as "Android-" plus the package version, sent with the check request and compared with
	 * the cached latest version.
	 */
	private String localVersion;

	/**
	 * The version the user asked not to be reminded about. It is empty when none is saved and null
	 * after clear.
	 */
	private String latestVersion;

	private boolean hasNewVersion;

	/**
	 * Set once a response with status 1 or 2 has been handled. From then on the automatic optional
	 * prompt is skipped until init resets it.
	 */
	private boolean hasShowUpgrade;

	private static final int DELAY_TIME = 60 * 1000;

	private boolean isExit;

	private static final String APP_DEVICE_VERSION = "app_device_version";

	private static final long SEND_DEVICE_INFO_MAX_INTERVAL = 60 * 1000;

	private TimerTask sendDeviceInfoTask;

	private boolean isNeedSendDeviceInfo = false;

	private boolean isInitialized = false;

	public static UpgradeManager getInstance() {
		return instance;
	}

	private UpgradeManager() {
		super();
	}

	public void init(Context context) {
		this.context = context;
		isExit = false;
		hasNewVersion = false;
		hasShowUpgrade = false;
		localVersion = "Android-" + MainApplication.getPackageVersion();
		isNeedSendDeviceInfo = isNeedSendDeviceInfo();
		loadDontRemindVersion();
		loadUpgradeInfo();
		// Timers are scheduled only when the flag is false, so calling init again without exit
		// reloads state but adds no more timers.
		if (!isInitialized) {
			isInitialized = !isInitialized;
			TimerTask updateActiveness = new TimerTask() {
				public void run() {
					requestCheckVersion();
				}
			};
			TimerUtil.schedule(updateActiveness, DELAY_TIME);
			if (isNeedSendDeviceInfo) {
				sendDeviceInfoTask = new TimerTask() {
					public void run() {
						sendDeviceInfo();
					}
				};
				// First upload after 15 seconds, then every 60 seconds until one succeeds.
				TimerUtil.schedule(sendDeviceInfoTask, 15 * 1000,
						SEND_DEVICE_INFO_MAX_INTERVAL);
			}

		}
	}

	public String getLocalVersion() {
		return this.localVersion;
	}

	private void loadDontRemindVersion() {
		SharedPreferences customerInfo = context.getSharedPreferences(
				APP_VERSION_INFO, Context.MODE_PRIVATE);
		latestVersion = customerInfo.getString(DONT_REMIND, "");
	}

	private void loadUpgradeInfo() {
		SharedPreferences cmobleuser = context.getSharedPreferences(
				APP_VERSION_INFO, Context.MODE_PRIVATE);
		String userJson = cmobleuser.getString(UPGRADE_INFO, null);
		if (userJson != null) {
			this.versionBean = JsonSerializer.getInstance().fromJsonString(
					userJson, VersionResponseBean.class);
			if (versionBean != null) {
				// A cached response counts as a new version whenever its latest-version string
				// differs from localVersion.
				if (versionBean.getLatestVersion().equals(this.localVersion)) {
					hasNewVersion = false;
				} else {
					hasNewVersion = true;
				}
			}

		}
	}

	/**
	 * Does nothing until a version response has been loaded or received. commit writes the value
	 * synchronously.
	 */
	public void dontRemind() {
		if (versionBean != null) {
			latestVersion = versionBean.getLatestVersion();

			SharedPreferences customerInfo = context.getSharedPreferences(
					APP_VERSION_INFO, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = customerInfo.edit();
			editor.putString(DONT_REMIND, latestVersion);
			editor.commit();
		}
	}

	public boolean isHasNewVersion() {
		return hasNewVersion;
	}

	public void clear() {
		latestVersion = null;
	}

	/**
	 * Sets the flag that makes UpgradeActivity close at once. Clearing isInitialized lets the next
	 * init schedule the timers again.
	 */
	public void exit() {
		isExit = true;
		isInitialized = false;
		clear();
	}

	public boolean isExit() {
		return isExit;
	}

	private void requestCheckVersion() {
		requestCheckVersion(null);
	}

	public void requestCheckVersion(final CheckVersionListener listener) {
		// Answers from the cache with no request, but only for an explicit caller when a new
		// version is already known. The first callback argument is true only for status 0.
		if (listener != null && hasNewVersion && versionBean != null) {
			String notes = versionBean.getNotes();
			String downloadUrl = versionBean.getDownloadUrl();
			int statusInt = Integer.valueOf(versionBean.getStatus());
			listener.checkVersionCallback(statusInt == NO_UPGRADE_STATUS,
					statusInt == FORCED_UPGRADE_STATUS, notes, downloadUrl);
			return;
		}
		CheckVersionRequest request = new CheckVersionRequest(localVersion);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				// A non-200 response is reported only to an explicit caller. The timer-driven
				// check fails silently.
				if (response.getStatus() == 200) {
					CheckVersionResponse checkVersionResponse = new CheckVersionResponse(
							response);
					versionBean = checkVersionResponse.getResponseBean();
					if (versionBean != null) {
						String notes = versionBean.getNotes();
						String downloadUrl = versionBean.getDownloadUrl();
						int statusInt = Integer.valueOf(versionBean.getStatus());
						// Any status other than 0 marks a new version as available.
						hasNewVersion = statusInt != NO_UPGRADE_STATUS;
						if (listener != null) {
							listener.checkVersionCallback(statusInt == NO_UPGRADE_STATUS,
									statusInt == FORCED_UPGRADE_STATUS, notes, downloadUrl);
						}
						switch (statusInt) {
						case NO_UPGRADE_STATUS:
							// Returns early, so a "no upgrade" response is neither marked as shown
							// nor saved, and any earlier saved response stays.
							return;
						case OPTIONAL_UPGRADE_STATUS:
							// The optional prompt appears only on the automatic path, only once
							// per init, and only if the server's version is not the suppressed
							// one.
							if (listener == null && !hasShowUpgrade && checkRemindMe(versionBean.getLatestVersion())) {
								ActivityFlowUtil.startUpgrade(context, false, notes, downloadUrl);
							}
							break;
						case FORCED_UPGRADE_STATUS:
							// A forced prompt appears on every automatic check, whatever
							// hasShowUpgrade says.
							if (listener == null) {
								ActivityFlowUtil.startUpgrade(context, true, notes, downloadUrl);
							}
							break;
						}
						hasShowUpgrade = true;
						// Saves the raw response so that loadUpgradeInfo can rebuild versionBean
						// after a restart.
						saveUpgradeInfo(response.getResponseString());
					}
				} else {
					if (listener != null) {
						listener.networkError();
					}
				}
			}
		});
	}

	private boolean checkRemindMe(String serverLatestVersion) {
		// Returns true unless the server version equals the suppressed one. With latestVersion
		// null after clear, any server version returns true.
		return !serverLatestVersion.equals(latestVersion);
	}

	private void saveUpgradeInfo(String data) {
		if (data != null && data.trim().length() > 0) {
			SharedPreferences cmobleuser = context.getSharedPreferences(
					APP_VERSION_INFO, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = cmobleuser.edit();
			editor.putString(UPGRADE_INFO, data);
			editor.commit();
		}
	}

	private void sendDeviceInfo() {
		// Checked again because the timer may still fire after a successful upload has cleared the
		// flag.
		if (isNeedSendDeviceInfo) {
			Map<String, String> deviceInfo = DeviceInfo.getInstance()
					.getDeviceInfo();
			AddDeviceRequest request = new AddDeviceRequest(JsonSerializer
					.getInstance().toJson(deviceInfo));
			NetworkTask.execute(request, new IActionListener() {
				@Override
				public void actionFinished(HttpRequest request,
						HttpResponse response) {
					if (response.getStatus() == 200) {
						// Saving the current version name makes isNeedSendDeviceInfo return false
						// on later inits, so the upload runs once per app version.
						saveVersionInfo();
						isNeedSendDeviceInfo = false;
						if (sendDeviceInfoTask != null) {
							sendDeviceInfoTask.cancel();
							TimerUtil.purge();
						}
					}
				}
			});
		}
	}

	private boolean isNeedSendDeviceInfo() {
		SharedPreferences cmobleuser = context.getSharedPreferences(
				APP_VERSION_INFO, Context.MODE_PRIVATE);
		String userJson = cmobleuser.getString(APP_DEVICE_VERSION, null);
		// Sending is needed when no version name is stored or when the stored one differs from the
		// current app version name.
		if (userJson != null) {
			String newVersion = DeviceInfo.getAppVersionName(context);
			if (userJson.equals(newVersion)) {
				return false;
			}
		}
		return true;
	}

	private void saveVersionInfo() {
		String newVersion = DeviceInfo.getAppVersionName(context);
		// A null or blank version name is not stored, so the upload is tried again on the next
		// init.
		if (newVersion != null && newVersion.trim().length() > 0) {
			SharedPreferences cmobleuser = context.getSharedPreferences(
					APP_VERSION_INFO, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = cmobleuser.edit();
			editor.putString(APP_DEVICE_VERSION, newVersion);
			editor.commit();
		}
	}

	private void queryServerConfigParameter() {
		UserConfigRequest userConfigRequest = new UserConfigRequest();
		NetworkTask.execute(userConfigRequest, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				UserConfigResponse userConfigResponse = new UserConfigResponse(
						response);
				// For an internal user, the flag is saved in preferences and client logging is
				// turned off.
				if (userConfigResponse.isInternalUser()) {
					SharePreferenceUtil.setBoolean(context,
							"isInternalUser", true);
					ClientLogger.isEnabled = false;
				}
			}
		});
	}

	/**
	 * The first callback argument is true when the server status is 0, and the second when it is
	 * 2. networkError is called on a non-200 response.
	 */
	public interface CheckVersionListener {

		public void checkVersionCallback(boolean isNew, boolean isForced,
				String notes, String downloadURL);

		public void networkError();
	}
}
