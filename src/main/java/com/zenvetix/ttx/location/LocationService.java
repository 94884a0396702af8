/*
 * Tracks position through the platform LocationManager and publishes each accepted fix to
 * java.util.Observable observers, passing it through GpsEncryptRequest first. initService must run
 * before startService; until then locationManager is null, so startService and stopService do
 * nothing and isGpsOn returns false. startService subscribes a GPS listener and a network listener
 * for whichever providers are enabled, plus a GPS status listener. A network fix or the first GPS
 * fix event drops the GPS subscription, leaving only the network subscription active.
 */
package com.zenvetix.ttx.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.fenvovel.localproxy.request.GpsEncryptRequest;

import java.util.Observable;

class LocationService extends Observable implements GpsStatus.Listener {
	public final static int TYPE_GPS = 0;
	public final static int TYPE_NETWORK = 1;
	public final static int TYPE_CELL_ID = 2;

	private final static int TYPE_COUNT = 3;

	/**
	 * Minimum time between updates is 60000 ms (1 min) for GPS and 120000 ms (2 min) for network,
	 * with a 200 m minimum distance for both.
	 */
	private final static int GPS_INTERVAL_MS = 1000 * 60;
	private final static int NETWORK_INTERVAL_MS = 1000 * 60 * 2;
	private final static int INTERVAL_METERS = 200;
	private Location[] lastLocation = new Location[TYPE_COUNT];

	private Context context;
	private LocationManager locationManager;
	private LocationListener gpsProviderListener;
	private LocationListener networkProviderListener;

	private class LocationListener implements android.location.LocationListener {
		int type;

		LocationListener(int type) {
			this.type = type;
		}

		@Override
		public void onLocationChanged(Location location) {
			location.setTime(System.currentTimeMillis());
			if (this.type == TYPE_GPS) {
				if (location != null) {
					location.setTime(System.currentTimeMillis());
					lastLocation[TYPE_GPS] = location;
					onLoactionChanged(location, TYPE_GPS);
				}
			} else if (this.type == TYPE_NETWORK) {
				if (location != null) {
					location.setTime(System.currentTimeMillis());
					lastLocation[TYPE_NETWORK] = location;
					// A network fix stops GPS updates, while the network listener keeps running
					// until stopService.
					locationManager.removeUpdates(gpsProviderListener);
					onLoactionChanged(location, TYPE_NETWORK);
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Shared exit for every fix: setChanged must precede notifyObservers or Observable sends
	 * nothing, and observers receive the Location itself as the notification argument.
	 */
	public void onLoactionChanged(Location location, int locationType) {
		GpsEncryptRequest req = new GpsEncryptRequest(location);
        req.doInNative();
		setChanged();
		notifyObservers(location);
	}

	/**
	 * An out-of-range type such as -1 or 3 falls back to the GPS slot rather than failing.
	 */
	public Location getLastLocation(int type) {
		if (0 <= type && type < TYPE_COUNT)
			return lastLocation[type];
		return lastLocation[TYPE_GPS];
	}

	public void initService(Context applicationContext) {
		this.context = applicationContext;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		this.gpsProviderListener = new LocationListener(TYPE_GPS);
		this.networkProviderListener = new LocationListener(TYPE_NETWORK);
	}

	public boolean isGpsOn() {
		return locationManager != null
				&& (locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	public void startService() {
		if (locationManager != null) {
			if (locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, GPS_INTERVAL_MS,
						INTERVAL_METERS, gpsProviderListener);
				// The status listener is added only when GPS is enabled, but stopService removes
				// it regardless.
				locationManager.addGpsStatusListener(this);
			}

			if (locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, NETWORK_INTERVAL_MS,
						INTERVAL_METERS, networkProviderListener);
			}
		}
	}

	public void stopService() {
		if (locationManager != null) {
			locationManager.removeUpdates(gpsProviderListener);
			locationManager.removeUpdates(networkProviderListener);
			locationManager.removeGpsStatusListener(this);
		}
	}

	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			// On the first fix the last known GPS location is published without waiting for the
			// listener, and GPS updates are then removed.
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				location.setTime(System.currentTimeMillis());
				lastLocation[TYPE_GPS] = location;
				locationManager.removeUpdates(gpsProviderListener);
				onLoactionChanged(location, TYPE_GPS);
			}
			break;
		}
	}
}
