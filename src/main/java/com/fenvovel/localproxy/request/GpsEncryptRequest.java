/*
 * Wraps an Android Location and, through the native encrypt call, overwrites its latitude and
 * longitude in place. doInNative scales both coordinates by 100000 into ints and adds a fixed
 * third value. It writes the results back only when the call succeeds and both results lie inside
 * ±180.
 */
package com.fenvovel.localproxy.request;

import android.location.Location;

/**
 * GPS Encryption request in native
 */
public class GpsEncryptRequest {
    /**GPS value needs to encryption*/
    private final Location gpsData;

    public Location getGpsData()
    {
        return gpsData;
    }

    public GpsEncryptRequest(Location location){
        this.gpsData = location;
    }

    public native boolean encrypt(int[] fixValue, int[] encryptedFixValue);

    public void doInNative(){
        if (gpsData != null) {
            int[] encryptedFixValue = new int[3];
            int[] currentFixValue;
            currentFixValue = new int[]{
                    (int) (gpsData.getLatitude() * 100000),
                    (int) (gpsData.getLongitude() * 100000),
                    (int) (1341456000000L / 10)};

            // A false return leaves the Location untouched.
            if (!encrypt(currentFixValue, encryptedFixValue)) { return; }

            // Division undoes the scaling, so 3123456 becomes 31.23456.
            double lat = encryptedFixValue[0] / 100000.0;
            double lon = encryptedFixValue[1] / 100000.0;

            if ((lat < 180.0) && (lat > -180.0) && (lon < 180.0) && (lon > -180.0)) {
                gpsData.setLatitude(lat);
                gpsData.setLongitude(lon);
            }
        }
    }
}
