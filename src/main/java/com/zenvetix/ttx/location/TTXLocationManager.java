/*
 * Keeps the app's current device location and the city and street resolved for it, drawing on
 * three sources: a native location service, a callback-driven provider taken from MainApplication,
 * and a server lookup built from Wi-Fi and cell data. Every accepted fix is stored in
 * lastLocation, and its extras bundle carries the street. requestGeoAddress then sends the
 * coordinates to the server and stores the returned CityInfo in CityManager. initLocationService
 * must run before the other instance methods, because it sets the context, the providers and the
 * fake location read from preferences. When a fake location is set, getLastLocation returns it in
 * place of the real fix.
 */
package com.zenvetix.ttx.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.zenvetix.ttx.app.IManager;
import com.zenvetix.ttx.app.MainApplication;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CurrentCityRequest;
import com.zenvetix.ttx.network.protocal.CurrentCityResponse;
import com.zenvetix.ttx.util.SharePreferenceUtil;
import com.zenvetix.ttx.util.TTXLogger;
import com.zenvetix.ttx.util.TimerUtil;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;
import com.fenvovel.ttx.framework.handset.HandsetUtil;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;

import java.security.InvalidParameterException;
import java.util.TimerTask;

/**
 * Singleton manager; isMemoryReleased and clear are its IManager hooks.
 */
public class TTXLocationManager implements IManager {
    /**
     * current location
     */
    private Location lastLocation;
    /**
     * minimal lat/lon delta
     */
    public static final double MIN_DISTANCE = 0.0003d;
    /**
     * distance of 300m
     */
    public static final double MIN_DISTANCE_METER = 300;

    /**
     * Created eagerly and reached only through getInstance, since the constructor is private; the
     * static getDistance(lat, lon) also reads the location through this instance.
     */
    private static TTXLocationManager instance = new TTXLocationManager();

    

    /**
     * whether is waiting for location of TTX service
     */
    private Thread ttxLocationThread;


    /**
     * Primary fix source: the refresh paths try getLastLocation(0) first and getLastLocation(1)
     * second. It is null until initLocationService runs.
     */
    private LocationService nativeLocation;

    private Context context;

    /**
     * requestLocation calls isStarted on this provider without a null check, so
     * initLocationService must have set it by then.
     */
    private IGpsProvider baiduService;
    /**
     * Server-side provider, used only as the fallback when neither native fix is under two minutes
     * old.
     */
    private IGpsProvider ttxService;
    /**
     * lat for mock location
     */
    private static final String FAKE_LAT = "fake_lat";

    private static final String FAKE_LON = "fake_lon";

    /**
     * Built once in setupFakeLatLon; setFakeLocation only writes preferences, so a new fake
     * position takes effect at the next initLocationService.
     */
    private Location fakeLocation;

    public static final String BAIDU_PROVIDER = "baidu";
    public static final String TTX_PROVIDER = "ttx";

    /**
     * City code of the last provider fix that forced a geo lookup; when a new fix brings a
     * different code, another lookup is forced.
     */
    private String baiduLocationCityCode;

    private TTXLocationManager() {
    }

    public static TTXLocationManager getInstance() {
        return instance;
    }

    /**
     * Order matters here: the context is set before setupFakeLatLon reads preferences, and the
     * native library is loaded before LocationService is constructed.
     */
    public void initLocationService(Context context) {
        this.context = context;

        setupFakeLatLon();
        System.loadLibrary("OMS_HYBRID_ENGINE_JNIUTILS");
        nativeLocation = new LocationService();
        nativeLocation.initService(context);

        baiduService = MainApplication.getInstance().getBaiduService();
        ttxService = new TTXService(context);
        ttxService.initGpsProvider();
    }

    //whether a forced geo address request started by requestLocation is still running
    boolean isRequestLocation;

    /**
     * Registers a callback with the provider. Each success makes the provider fix the new
     * lastLocation and writes the street into its extras. If CityManager has no CityInfo yet, a
     * forced geo lookup runs. Otherwise the street is copied into the stored CityInfo, a lookup
     * runs only when the city code changed, and the location-change notification is posted.
     * Failures are ignored.
     */
    public void startBaiduService() {
        if (baiduService != null) {
            baiduService.requestLocation(new IGpsCallback() {
                @Override
                public void success(Location location, String street) {

                    lastLocation = location;
                    // cityCode must be read before locationBundleStreet, because that call
                    // replaces the extras bundle with one holding only the street.
                    String currentBaiduLocationCityCode = location.getExtras().getString("cityCode");
                    //set location's extra bundle ASAP.
                    locationBundleStreet(street);
                    //request geo address again only when the city code changes
                    CityInfo cityInfo = CityManager.getInstance().getGeoAddress();
                    if (cityInfo != null) {
                        cityInfo.setStreet(street);
                        // Example: the stored code is "A" and a fix arrives with "B", so the
                        // stored code becomes "B" and a lookup runs; a later fix with "B" only
                        // updates the street. A null code never triggers a lookup here.
                        if (currentBaiduLocationCityCode != null &&
                                !currentBaiduLocationCityCode.equals(baiduLocationCityCode)) {
                            baiduLocationCityCode = currentBaiduLocationCityCode;
                            requestGeoAddress(null, true);
                        }
                        TNMessageCenter.defaultMessageCenter().
                                postNotification("ttx.notification.location.change", null);

                    } else {
                        requestGeoAddress(null, true);
                    }
                }

                @Override
                public void fail() {

                }
            });
        }
    }

    /**
     * @param locationCallback if location is up to date, and geo code is exist, it will tiggered once.
     */
    public void requestLocation(final ILocationCallback locationCallback) {
        // Rejected up front because every branch below ends by calling this callback.
        if (locationCallback == null) {
            throw new InvalidParameterException("locationCallback cannot be null");
        }
        // Starts the provider on demand, so later fixes keep arriving through startBaiduService's
        // callback.
        if (!baiduService.isStarted()) {
            baiduService.start();
        }
        boolean logicFinishFlag = false;
        CityInfo cityInfo = CityManager.getInstance().getGeoAddress();
        if (cityInfo != null) {
            String geoCityCode = cityInfo.getCity();
            if (geoCityCode != null) {
                logicFinishFlag = true;
                // A city is already known, so after 1500 ms the caller is answered from cached
                // data and a forced geo refresh runs in the background. isRequestLocation stops
                // overlapping calls from starting a second refresh; it is cleared only when that
                // refresh's callback fires.
                TimerUtil.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        locationCallback.updateLocation();
                        if (!isRequestLocation) {

                            isRequestLocation = true;
                            TTXLocationManager.this.requestGeoAddress(new ILocationCallback() {
                                @Override
                                public void updateLocation() {
                                    isRequestLocation = false;
                                }
                            }, true);
                        }
                    }
                }, 1500);
            }
        }

        if (!logicFinishFlag) {
            // No city is cached, so the caller waits for a fresh fix and a forced geo lookup.
            refreshLocationAndGeoAddress(locationCallback);
        }
    }

    public void startNativeService() {
        if (nativeLocation != null) {
            nativeLocation.startService();
        }
    }

    public void stopService() {
        TTXLogger.log("TTXLocationManager.stopService()");
        if (nativeLocation != null) {
            nativeLocation.stopService();
        }
        if (baiduService != null) {
            baiduService.stop();
        }
        if (ttxService != null) {
            ttxService.stop();
        }
    }

    public boolean isGpsOn() {
        // True when any one of these holds: the service is uninitialised, the network is
        // available, native GPS is on, or a location (the fake one included). It is false only
        // when all four fail.
        return nativeLocation == null
                || HandsetUtil.getInstance().isNetworkAvailable()
                || nativeLocation.isGpsOn()
                || getLastLocation() != null;
    }

    /**
     * first get location from native service, otherwise try to get from TTX service
     * callback only called once
     *
     * @param callback
     */
    public void refreshLocation(ILocationCallback callback) {
        // Fallback chain: native source 0, native source 1, a still-fresh lastLocation, then the
        // server lookup. A native fix is followed by a non-forced geo request, which answers from
        // the cache when the street and city are already known. A null callback does nothing at
        // all.
        if (callback != null) {
            ClientLogger.logEvent("EVENT_REFRESH_GPS_START", context);

            //get native location
            Location nativeloc = nativeLocation.getLastLocation(0);
            if (isLocationValid(nativeloc)) {
                logRefreshGpsEnd();
                handleNativeLocation(nativeloc);
                requestGeoAddress(callback);
            } else {
                nativeloc = nativeLocation.getLastLocation(1);
                if (isLocationValid(nativeloc)) {
                    logRefreshGpsEnd();
                    handleNativeLocation(nativeloc);
                    requestGeoAddress(callback);
                } else {
                    // A fix under two minutes old needs no new lookup, so the callback fires at
                    // once.
                    if (isLocationValid(lastLocation)) {
                        logRefreshGpsEnd();
                        callback.updateLocation();
                    } else if (ttxLocationThread == null || !ttxLocationThread.isAlive()) {
                        //request location from TTX service and wait for it
                        requestTTXService(null);
                        // Polls every 500 ms up to 16 times, about 8 seconds, and stops early once
                        // requestTTXService's result lands in lastLocation. It then requests the
                        // address whether or not a fix arrived.
                        ttxLocationThread = new Thread() {
                            public void run() {

                                int count = 16;
                                while (!isLocationValid(lastLocation) && count > 0) {
                                    count--;
                                    try {
                                        sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                logRefreshGpsEnd();
                                requestGeoAddress(callback);
                            }
                        };
                        ttxLocationThread.start();
                    } else {
                        // A wait started by an earlier call is still running; this caller is
                        // answered at once with current data instead of joining that wait.
                        callback.updateLocation();
                    }
                }
            }
        }
    }

    /**
     * Same chain as refreshLocation, but without the fresh-lastLocation shortcut, and every path
     * that asks for an address forces a server request.
     */
    public void refreshLocationAndGeoAddress(ILocationCallback callback) {
        if (callback != null) {
            ClientLogger.logEvent("EVENT_REFRESH_GPS_START", context);

            //get native location
            Location nativeloc = nativeLocation.getLastLocation(0);
            if (isLocationValid(nativeloc)) {
                logRefreshGpsEnd();
                handleNativeLocation(nativeloc);
                requestGeoAddress(callback, true);
            } else {
                nativeloc = nativeLocation.getLastLocation(1);
                if (isLocationValid(nativeloc)) {
                    logRefreshGpsEnd();
                    handleNativeLocation(nativeloc);
                    requestGeoAddress(callback, true);
                } else {
                    if (ttxLocationThread == null || !ttxLocationThread.isAlive()) {
                        //request location from TTX service and wait for it
                        requestTTXService(null);
                        ttxLocationThread = new Thread() {
                            public void run() {

                                int count = 16;
                                while (!isLocationValid(lastLocation) && count > 0) {
                                    count--;
                                    try {
                                        sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                logRefreshGpsEnd();
                                requestGeoAddress(callback, true);
                            }
                        };
                        ttxLocationThread.start();
                    } else {
                        callback.updateLocation();
                    }
                }
            }
        }
    }

    /**
     * Native fixes carry no street. Within 50 m of the previous fix, the previous extras are
     * carried over; isNearbyLocation has already checked that lastLocation is non-null.
     */
    private void handleNativeLocation(Location nativeloc) {
        if (isNearbyLocation(nativeloc)) {
            Bundle bundle = lastLocation.getExtras();
            nativeloc.setExtras(bundle);
        }
        lastLocation = nativeloc;
    }

    private void logRefreshGpsEnd() {
        if (lastLocation == null) {
            ClientLogger.logEvent("EVENT_REFRESH_GPS_FAIL", context);
        } else {
            // Any provider string other than the two constants is logged as a native success.
            if (TTX_PROVIDER.equals(lastLocation.getProvider())) {
                ClientLogger.logEvent("EVENT_REFRESH_GPS_SUCCESS_FROM_TTX", context);
            } else if (BAIDU_PROVIDER.equals(lastLocation.getProvider())) {
                ClientLogger.logEvent("EVENT_REFRESH_GPS_SUCCESS_FROM_BAIDU", context);
            } else {
                ClientLogger.logEvent("EVENT_REFRESH_GPS_SUCCESS_FROM_NATIVE", context);
            }
        }
    }

    //a location is valid for two minutes

    private boolean isLocationValid(Location location) {
        // The limit is 2 × 60 × 1000 = 120000 ms measured against wall-clock time, so a fix
        // time-stamped in the future also counts as valid.
        return location != null &&
            System.currentTimeMillis() - location.getTime() < 60*2*1000;
    }

    /**
     * Asks the server provider for a fix. The callback, when given, fires on both success and
     * failure.
     */
    private void requestTTXService(final ILocationCallback callback) {
        ttxService.requestLocation(new IGpsCallback() {
            @Override
            public void success(Location location, String street) {
                // Computed before lastLocation is replaced; afterwards the new fix would be
                // compared with itself.
                boolean isNearby = isNearbyLocation(location);

                //if location is near to lastLocation(~50m),
                //then keep use the old street data
                if (isNearby) {
                    Bundle bundle = lastLocation.getExtras();
                    location.setExtras(bundle);
                }

                lastLocation = location;
                //do not reset street info if location is not change
                if (!isNearby) {
                    // A fix more than 50 m away takes the server's street in place of the
                    // carried-over one.
                    locationBundleStreet(street);
                }

                if (callback != null) {
                    callback.updateLocation();
                }
            }

            @Override
            public void fail() {
                if (callback != null) {
                    callback.updateLocation();
                }
            }
        });
    }

    private boolean isNearbyLocation(Location location) {
        // The distance is measured from getLastLocation, so while a fake location is set, nearness
        // is judged against the fake position rather than lastLocation.
        return location != null && lastLocation != null
            && getDistance(location.getLatitude(), location.getLongitude()) < 50;
    }

    /**
     * Replaces the whole extras bundle of lastLocation with one holding only the street, so keys
     * such as cityCode are dropped. Does nothing when there is no location.
     */
    private void locationBundleStreet(String street) {
        if (lastLocation != null) {
            Bundle bundle = new Bundle();
            bundle.putString("street", street);
            lastLocation.setExtras(bundle);
        }
    }

    /**
     * A missing preference counts as "0", and a fake location is made only when both values are
     * nonzero. Example: lat "31.2" with lon "121.4" gives a fake point, but lat "31.2" with no lon
     * gives none. A non-numeric string makes parseDouble throw NumberFormatException.
     */
    private void setupFakeLatLon() {
        String latStr = SharePreferenceUtil.getString(context, FAKE_LAT);
        String lonStr = SharePreferenceUtil.getString(context, FAKE_LON);
        if (latStr == null) {
            latStr = "0";
        }
        double lat = Double.parseDouble(latStr);
        if (lonStr == null) {
            lonStr = "0";
        }
        double lon = Double.parseDouble(lonStr);
        if (lat == 0 || lon == 0) {
            fakeLocation = null;
        } else {
            fakeLocation = new Location("network");
            fakeLocation.setLatitude(lat);
            fakeLocation.setLongitude(lon);
            fakeLocation.setTime(System.currentTimeMillis());
        }
    }

    public String getFakeLat() {
        return SharePreferenceUtil.getString(context, FAKE_LAT);
    }

    public String getFakeLon() {
        return SharePreferenceUtil.getString(context, FAKE_LON);
    }

    /**
     * Only persists the strings; fakeLocation keeps its old value until setupFakeLatLon runs
     * again.
     */
    public void setFakeLocation(String fakeLat, String fakeLon) {
        SharePreferenceUtil.setString(context, FAKE_LAT, fakeLat);
        SharePreferenceUtil.setString(context, FAKE_LON, fakeLon);
    }

    public Location getLastLocation() {

        if (fakeLocation != null) {
            // Renewing the timestamp on each read keeps the fake fix inside isLocationValid's
            // two-minute window.
            fakeLocation.setTime(System.currentTimeMillis());
            return fakeLocation;
        } else {
            return lastLocation;
        }
    }

    /**
     * get the double value of distance
     */
    public static double getDelta(Location loc1, Location loc2) {
        return getDelta(loc1.getLatitude(), loc1.getLongitude(),
                loc2.getLatitude(), loc2.getLongitude());
    }

    /**
     * get the double value of distance
     */
    public static double getDelta(double lat1, double lon1, double lat2, double lon2) {
        // Planar distance in raw degrees, not metres, in the same unit as MIN_DISTANCE. Example:
        // deltas of 0.0003 and 0.0004 give 0.0005.
        double deltaLat = Math.abs(lat1 - lat2);
        double deltaLon = Math.abs(lon1 - lon2);
        double deltaTotal = Math.sqrt(deltaLat * deltaLat + deltaLon * deltaLon);
        TTXLogger.log("getDelta()=" + deltaTotal);
        return deltaTotal;
    }

    public static float getDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        // distanceBetween writes the distance in metres into result[0].
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    public static float getDistance(double lat2, double lon2) {
        Location lastLocation = TTXLocationManager.getInstance().getLastLocation();
        if (lastLocation == null) {
            // 0 stands for "no reference location" and can't be told apart from standing on the
            // same spot.
            return 0;
        }
        return getDistance(lastLocation.getLatitude(), lastLocation.getLongitude(), lat2, lon2);
    }

    public void requestGeoAddress(ILocationCallback callback) {
        requestGeoAddress(callback, false);
    }

    /**
     * With no location, the callback fires at once. Otherwise the street from the current extras
     * is written into CityInfo; the stored object is changed in place before any request. When not
     * forced and the street and a non-empty city are both known, the cached data answers without a
     * network call.
     */
    private void requestGeoAddress(ILocationCallback callback, boolean immediately) {

        Location ll = getLastLocation();
        if (ll == null) {
            if (callback != null) {
                callback.updateLocation();
            }
            return;
        }

        CityInfo cityInfo = CityManager.getInstance().getGeoAddress();
        if (cityInfo == null) {
            // This fresh object isn't stored, and its city is null, so a non-forced call still
            // goes to the network.
            cityInfo = new CityInfo();
        }
        Bundle extras = ll.getExtras();
        String street = null;
        if (extras != null) {
            street = extras.getString("street");
        }
        cityInfo.setStreet(street);
        if (!immediately) {

            String city = cityInfo.getCity();
            if (street != null && city != null && city.length() > 0) {
                if (callback != null) {
                    callback.updateLocation();
                }
                return;
            }
        }

        TTXLogger.log("[TTXLocationManager.requestGeoAddress]" + " lat=" + ll.getLatitude() + ", lon="
                + ll.getLongitude());
        // Captured so the previous street survives when the server's CityInfo comes back without
        // one.
        final String streetInCiyInfo = street;
        CurrentCityRequest request = new CurrentCityRequest(ll.getLatitude(), ll.getLongitude());
        final ILocationCallback callback2 = callback;
        NetworkTask.execute(request, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                CurrentCityResponse currentCityResponse = new CurrentCityResponse(response);
                CityInfo cityInfo = currentCityResponse.getCityInfo();
                if (cityInfo != null) {
                    // Despite its name, this holds the street. A non-empty server street is also
                    // written into lastLocation's extras.
                    String city = cityInfo.getStreet();
                    if (city == null || city.length() == 0) {
                        cityInfo.setStreet(streetInCiyInfo);
                    } else {
                        locationBundleStreet(city);
                    }
                    // Stored only when the response parsed a CityInfo; the callback and
                    // checkActivationSendCity run either way.
                    CityManager.getInstance().setGeoAddress(cityInfo);
                }
                TTXLogger.log("[TTXLocationManager.requestGeoAddress]"
                        + " response code = " + response.getStatus() + ",  current city = "
                        + currentCityResponse.getCityInfo());
                if (callback2 != null) {
                    callback2.updateLocation();
                }
                CityManager.getInstance().checkActivationSendCity();
            }
        });
    }

    @Override
    public boolean isMemoryReleased() {
        // True whenever any of the three sources is null, for example before initLocationService.
        return nativeLocation == null || ttxService == null || baiduService == null;
    }

    @Override
    public void clear() {

        // Only the fix is dropped; the providers, the fake location and baiduLocationCityCode are
        // kept.
        lastLocation = null;
    }
}
