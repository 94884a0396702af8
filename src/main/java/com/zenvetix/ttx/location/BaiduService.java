/*
 * Wraps a Baidu LocationClient behind IGpsProvider and turns its fixes into
 * android.location.Location objects for an IGpsCallback. One BaiduServiceCallback is registered at
 * construction and holds the current callback. requestLocation reapplies the client options, swaps
 * in the caller's callback and asks the client for a fix, with recovery for two return codes.
 * start posts client start-up to the main looper, and stop unregisters the listener and stops the
 * client.
 */
package com.zenvetix.ttx.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenvetix.ttx.util.TTXLogger;

public class BaiduService implements IGpsProvider {
	private BaiduServiceCallback listener;
	private LocationClient locationClient;

	private static final int SERVICE_NOT_START = 0x1;
	private static final int SERVICE_NO_LISTENER = 0x2;
	private static final int REQUEST_OK = 0;
	private static final int REQUEST_FREQUENTLY = 0x6;

	public BaiduService(Context applicationContext) {
		locationClient = new LocationClient(applicationContext);
		listener = new BaiduServiceCallback();
		locationClient.registerLocationListener(listener);
	}

	/**
	 * Accepts only location types 61, 65 and 161; every other code, 62 and 63 included, counts as
	 * a failed fix and reaches IGpsCallback.fail.
	 */
	private boolean isValidLocation(int locType) {
		boolean ret = false;
		switch (locType) {
		case 61:
		case 65:
		case 161:
			ret = true;
			break;
		case 62:
		case 63:
		default:
			ret = false;
			break;
		}
		return ret;
	}
	
	private class BaiduServiceCallback implements BDLocationListener {
		/**
		 * Shared by every request: each requestLocation replaces it, so only the latest caller
		 * hears later fixes, including the periodic ones set by the scan span.
		 */
		private IGpsCallback callback;

		public void setCallback(IGpsCallback callback) {
			this.callback = callback;
		}
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && isValidLocation(location.getLocType())) {
				// The provider string passed here is replaced by "baidu" below, and the fix time
				// is the moment of receipt, not a time read from the Baidu result.
				Location myLocation = new Location(
						LocationManager.NETWORK_PROVIDER);
				myLocation.setTime(System.currentTimeMillis());

				myLocation.setLatitude(location.getLatitude());
				myLocation.setLongitude(location.getLongitude());
				myLocation.setProvider("baidu");
				// City code and city name travel in the extras bundle under the keys cityCode and
				// city.
				Bundle bd = new Bundle();
				bd.putString("cityCode", location.getCityCode());
				bd.putString("city", location.getCity());
				myLocation.setExtras(bd);
				if (this.callback != null) {
					// An unknown street is passed on as null, for which the home screen names the
					// selected city. Plain string concatenation: a null district reads "null".
					this.callback.success(myLocation, location.getStreet() == null ? null
							: location.getDistrict()+location.getStreet());
				}
			} else {
				if (this.callback != null) {
					this.callback.fail();
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	@Override
	public void initGpsProvider() {
	}

	private void setupLocationOption() {
		// Rebuilt and applied on every request and every start: cache off, GPS off, gcj02
		// coordinates and a 90000 ms (90 s) scan span.
		LocationClientOption option = new LocationClientOption();
		option.disableCache(true); // 禁止从缓存当中取地址
		option.setOpenGps(false);
		option.setAddrType("all");
		option.setCoorType("gcj02"); // set to 国测局经纬度
		option.setScanSpan(90000);
		option.setPriority(2);
		locationClient.setLocOption(option);
	}

	@Override
	public void requestLocation(IGpsCallback callback) {
		setupLocationOption();
		listener.setCallback(callback);
		// Return code 0x1 defers a start plus a second request to the main looper, 0x2
		// re-registers the listener and requests again, and other codes are only logged.
		int respCode = locationClient.requestLocation();
		switch (respCode) {
		case SERVICE_NOT_START:
			Handler h = new Handler(Looper.getMainLooper());
			final Runnable r = new Runnable() {
				@Override
				public void run() {
					startBaiduService();
					locationClient.requestLocation();
				}
			};
			listener.setCallback(callback);
			h.post(r);
			break;
		case SERVICE_NO_LISTENER:
			locationClient.registerLocationListener(listener);
			listener.setCallback(callback);
			locationClient.requestLocation();
			break;
		// The callback was installed above, before the request was made.
		case REQUEST_OK:
			break;
		case REQUEST_FREQUENTLY:
           default:
			break;
		}
		TTXLogger.log("BaiduService requestLocation() respCode:" + respCode);
	}

	@Override
	public void stop() {
		if (null != locationClient) {
			locationClient.unRegisterLocationListener(listener);
			locationClient.stop();
		}
	}

	private void startBaiduService() {
		setupLocationOption();
		locationClient.start();
	}

	@Override
	public void start() {
		Handler h = new Handler(
				Looper.getMainLooper());
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				startBaiduService();
			}
		};
		h.post(r);
	}

	@Override
	public boolean isStarted() {
		if (locationClient != null) {
			return locationClient.isStarted();
		} else {
			return false;
		}
	}
}
