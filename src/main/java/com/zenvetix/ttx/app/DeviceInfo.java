/*
 * Gathers device and app identifiers once into a string map for callers to read, held in a single
 * eagerly created instance. setupDeviceInfo must run before getDeviceInfo, which returns null
 * until then. Setup reads the Wi-Fi and telephony services, settles a stable install ID and builds
 * the client version string. hackDeviceInfo later appends the current time to two of the entries.
 */
package com.zenvetix.ttx.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvetix.ttx.util.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceInfo {
	private static DeviceInfo instance = new DeviceInfo();
	/**
	 * Keys are imei, imsi, deviceInstId, network, platform, deviceToken, phoneModel and
	 * clientVersion; imsi and network may hold null where no value was found.
	 */
	Map<String, String> deviceInfos;
	String imei;
	String imsi;
	String deviceInstID;
	String networkCarrier;
	String androidVersion;
	String deviceToken;
	String infoChanged;
	String phoneModel;
	Context context;

	private DeviceInfo() {

	}

	public static DeviceInfo getInstance() {
		return instance;
	}

	public void setupDeviceInfo(Context context) {
		this.context = context;
		// Later calls skip this block, so only the context is replaced and the map keeps the
		// values from the first call.
		if (deviceInfos == null) {
			deviceInfos = new HashMap<String, String>();
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiMgr == null ? null : wifiMgr.getConnectionInfo();
			if (info != null) {
				// The imei field and map entry take the Wi-Fi MAC address, not a telephony ID; it
				// falls back to an empty string below.
				imei = info.getMacAddress();
			}
			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = mTelephonyMgr.getSubscriberId();
			deviceInstID = mTelephonyMgr.getDeviceId();
			if (imei == null) {
				imei = "";
			}
			// The install ID comes from telephony first, then from the saved preference, and only
			// when both are null or empty is a new random UUID made and saved, so the value stays
			// the same across launches.
			if (deviceInstID == null || deviceInstID.length() == 0) {
				deviceInstID = SharePreferenceUtil.getString(context, "device_inst_id");
			}
			if (deviceInstID == null || deviceInstID.length() == 0) {
				deviceInstID = UUID.randomUUID().toString();
				SharePreferenceUtil.setString(context, "device_inst_id", deviceInstID);
			}
			// Yields null for a missing IMSI or one that matches none of the listed prefixes.
			networkCarrier = getNetworkModel(imsi);
			androidVersion = "android-" + Build.VERSION.RELEASE;
			phoneModel = Build.MODEL;
			String clientVersion = getAppVersionName(context);
			deviceInfos.put("imei", imei);
			deviceInfos.put("imsi", imsi);
			deviceInfos.put("deviceInstId", deviceInstID);
			deviceInfos.put("network", networkCarrier);
			deviceInfos.put("platform", androidVersion);
			deviceInfos.put("deviceToken", "");
			deviceInfos.put("phoneModel", phoneModel);
			deviceInfos.put("clientVersion", clientVersion);
			Log.d("deviceInfo", "clientVersion = " + clientVersion);
		}
	}

	/**
	 * Returns the version name, a hash sign and the UMENG_CHANNEL meta-data, e.g. version 2.1.0
	 * with channel beta gives 2.1.0#beta. A missing key gives 2.1.0#null through String.valueOf.
	 * Absent meta-data throws after versionName is set, so the bare version is returned and the
	 * error only logged.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {

			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

			versionName = pi.versionName;
			ApplicationInfo aInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String channel = String.valueOf(aInfo.metaData.get("UMENG_CHANNEL"));
			versionName += "#";
			versionName += channel;
			if (versionName == null || versionName.length() <= 0) {

				return "";

			}

		} catch (Exception e) {

			Log.e("VersionInfo", "Exception", e);

		}

		return versionName;

	}
	
	private String getAppChannel(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		String channel = null;
		try {
			applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	private String getNetworkModel(String imsi) {
		String network = null;
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				network = "CMCC";
			} else if (imsi.startsWith("46001")) {
				network = "CU";
			} else if (imsi.startsWith("46003")) {
				network = "CT";
			}
		}

		return network;
	}

	@SuppressWarnings("unused")
	private void resetTimestamp() {

	}

	@SuppressWarnings("unused")
	private void saveTimestamp() {

	}

	@SuppressWarnings("unused")
	private void saveDeviceToken(String deviceToken) {
		if (deviceToken.length() > 0 && this.deviceToken.equals(deviceToken)) {

		}

	}

	private void dump2File() {

	}

	public Map<String, String> getDeviceInfo() {
		return deviceInfos;
	}

	/**
	 * Makes both IDs unique per call by appending the current millisecond time; repeated calls
	 * keep appending, and nothing happens before setup.
	 */
	@Deprecated
	public void hackDeviceInfo() {
		if (deviceInfos != null) {
			long timestamp = System.currentTimeMillis();
			deviceInstID = deviceInstID + timestamp;
			imei = imei + timestamp;
			deviceInfos.put("imei", imei);
			deviceInfos.put("deviceInstId", deviceInstID);
		}
	}

}
