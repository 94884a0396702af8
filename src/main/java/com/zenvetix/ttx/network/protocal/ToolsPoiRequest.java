/*
 * Builds an anonymous GET for nearby points of interest in one category. The category string
 * becomes the last path segment, while location, paging, the session token and an optional city go
 * into the query string.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class ToolsPoiRequest extends AnonymousHttpGetRequest {

    /**
     * Values for the type argument. Each is appended after /poi/ in getSubUrl.
     */
    public static final String TOILET = "toilet";
    public static final String ATM = "atm";
    public static final String PHARMACY = "arroundPharmacy";
    public static final String WIFI = "arroundWifi";
    public static final String GAS_STATION = "arroundGasStation";
    public static final String TRANSIT = "arroundMasstransit";
    public static final String EXPRESS_SHOP = "arroundExpressShop";

    private String cityCode;
    private String type;
    private double lat;
    private double lon;
    private int count;
    private int pageIndex;

    public ToolsPoiRequest(final String type, final String cityCode, final double lat, final double lon,
            final int pageIndex, final int count) {
        super();
        this.type = type;
        this.lat = lat;
        this.lon = lon;
        this.count = count;
        this.pageIndex = pageIndex;
        this.cityCode = cityCode;
    }

    /**
     * Example: with ATM, lat 31.2, lon 121.5, page 0, count 20 and a null city, the result is the
     * base URL plus ?lat=31.2&lon=121.5&idx=0&cnt=20&ssoToken=…, with no ct parameter.
     */
    @Override
    protected String getUrl() {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.getBaseUrl());
        sb.append("?lat=").append(String.valueOf(this.lat));
        sb.append("&lon=").append(String.valueOf(this.lon));
        sb.append("&idx=").append(String.valueOf(this.pageIndex));
        sb.append("&cnt=").append(String.valueOf(this.count));
        sb.append("&ssoToken=").append(this.getSsoToken());
        // A null city omits the parameter entirely. A present city is appended without URL
        // encoding.
        if (this.cityCode != null) {
            sb.append("&ct=").append(this.cityCode);
        }
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        return "/poi/" + this.type;
    }

}
