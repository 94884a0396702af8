/*
 * Describes a GET to "/poi/getDetail" for one POI, with the whole query rebuilt from the fields
 * each time getUrl is called.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class PoiDetailRequest extends AnonymousHttpGetRequest {
    public static final int POI_COMMENT_IMAGE_COUNT = 80;
    private long pid;
    private long tpid;
    private int fcnt;
    private int ccnt;
    private double lat;
    private double lon;

    /**
     * The single-id form zeroes every other query value and sets cachePolicy to 1. The
     * six-argument constructor leaves the inherited cachePolicy as it is.
     */
    public PoiDetailRequest(long pid) {
        super();
        cachePolicy = 1;
        this.pid = pid;
        tpid = 0;
        fcnt = 0;
        ccnt = 0;
        lat = 0;
        lon = 0;
    }

    public PoiDetailRequest(long pid, long tpid, int fcnt, int ccnt, double lat, double lon) {
        super();
        this.pid = pid;
        this.tpid = tpid;
        this.fcnt = fcnt;
        this.ccnt = ccnt;
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    protected String getUrl() {
        // Every field is always sent, zeros included. lat and lon use Double's string form, so 0
        // becomes "0.0". The ssoToken comes from the base class, and none of the values go through
        // getEncodedParameter.
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("?pid=").append(String.valueOf(pid));
        sb.append("&tpid=").append(String.valueOf(tpid));
        sb.append("&fcnt=").append(String.valueOf(fcnt));
        sb.append("&ccnt=").append(String.valueOf(ccnt));
        sb.append("&lat=").append(String.valueOf(lat));
        sb.append("&lon=").append(String.valueOf(lon));
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        return "/poi/getDetail";
    }

}
