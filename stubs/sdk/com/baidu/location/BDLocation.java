// Stand-in for the outside location SDK: one position report. Written from the app's caller
// (com.zenvetix.ttx.location.BaiduService).
package com.baidu.location;

/**
 * A position with its address. getLocType() tells how it was found: 61 from the GPS provider,
 * 161 from the network provider, 62 when no position is known (then the coordinates are 0).
 * An unknown street is null; the other address strings are never null, an unknown one is "".
 */
public class BDLocation {
    static final int TYPE_GPS_LOCATION = 61;
    static final int TYPE_NO_LOCATION = 62;
    static final int TYPE_NETWORK_LOCATION = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String cityCode;
    private final String city;
    private final String district;
    private final String street;

    BDLocation(int locType, double latitude, double longitude, String cityCode, String city,
            String district, String street) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.cityCode = cityCode;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
