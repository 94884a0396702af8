// Stand-in for the outside location SDK: the location client. Positions come from the platform
// LocationManager instead of the vendor's service. Written from the app's caller
// (com.zenvetix.ttx.location.BaiduService).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reports the newer of the GPS and network providers' last-known positions (locType 61 for GPS,
 * 161 for network, 62 when neither has one) to every registered listener, on the main thread:
 * once per requestLocation(), and every scan span while started.
 * <p>
 * The address comes from the Location's extras "cityCode", "city", "district" and "street"
 * (strings) when "city" is set there; otherwise, if a Geocoder is present, from the Geocoder
 * (locality, sub-locality, thoroughfare; no city code) on a worker thread before the report.
 * A missing street is null, other missing parts are "". Tests that need the report without a
 * worker thread put the extras on the Location they give the LocationManager.
 */
public class LocationClient {
    private static final int REQUEST_OK = 0;
    private static final int SERVICE_NOT_STARTED = 1;
    private static final int NO_LISTENER = 2;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable periodicReport = new Runnable() {
        @Override
        public void run() {
            if (started) {
                locate();
                schedulePeriodicReport();
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Applies to the next report; a new scan span takes effect after the pending periodic report.
     */
    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (!started) {
            started = true;
            schedulePeriodicReport();
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(periodicReport);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * @return 1 when the client is not started, 2 when no listener is registered, otherwise 0 and
     *         a report follows on the main thread
     */
    public int requestLocation() {
        if (!started) {
            return SERVICE_NOT_STARTED;
        }
        synchronized (this) {
            if (listeners.isEmpty()) {
                return NO_LISTENER;
            }
        }
        locate();
        return REQUEST_OK;
    }

    private void schedulePeriodicReport() {
        mainHandler.removeCallbacks(periodicReport);
        if (option.scanSpan >= 1000) {
            mainHandler.postDelayed(periodicReport, option.scanSpan);
        }
    }

    private void locate() {
        LocationManager manager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the providers' cached last-known fixes are read, and no fresh fix is ever
        // requested, unlike the SDK, which locates actively. A test must therefore seed the
        // LocationManager's last-known locations before a report can carry a position.
        Location gps = lastKnownLocation(manager, LocationManager.GPS_PROVIDER);
        Location network = lastKnownLocation(manager, LocationManager.NETWORK_PROVIDER);
        final Location location;
        final int locType;
        if (gps != null && (network == null || gps.getTime() >= network.getTime())) {
            location = gps;
            locType = BDLocation.TYPE_GPS_LOCATION;
        } else if (network != null) {
            location = network;
            locType = BDLocation.TYPE_NETWORK_LOCATION;
        } else {
            post(new BDLocation(BDLocation.TYPE_NO_LOCATION, 0, 0, "", "", "", null));
            return;
        }
        Bundle extras = location.getExtras();
        if ((extras != null && extras.getString("city") != null) || !Geocoder.isPresent()) {
            post(new BDLocation(locType, location.getLatitude(), location.getLongitude(),
                    extra(extras, "cityCode"), extra(extras, "city"), extra(extras, "district"),
                    extras == null ? null : extras.getString("street")));
            return;
        }
        // The geocoder may block on the network, so it runs off the main thread.
        new Thread() {
            @Override
            public void run() {
                String city = "";
                String district = "";
                String street = null;
                try {
                    List<Address> addresses = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        city = nonNull(address.getLocality());
                        district = nonNull(address.getSubLocality());
                        street = address.getThoroughfare();
                    }
                } catch (IOException e) {
                    // no address available; the position is still reported
                }
                post(new BDLocation(locType, location.getLatitude(), location.getLongitude(), "",
                        city, district, street));
            }
        }.start();
    }

    private static Location lastKnownLocation(LocationManager manager, String provider) {
        if (manager == null) {
            return null;
        }
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            // the app lacks the location permission
            return null;
        }
    }

    private void post(final BDLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<BDLocationListener> targets;
                synchronized (LocationClient.this) {
                    targets = new ArrayList<BDLocationListener>(listeners);
                }
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static String extra(Bundle extras, String key) {
        return extras == null ? "" : nonNull(extras.getString(key));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
