package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

/**
 * GET search for points of interest around lat/lon. Every field is sent on each call, even when it
 * is empty.
 */
public class SurroundingHotPoiRequest extends AnonymousHttpGetRequest {
    // city or state code
    String ct;
    // brand code
    String bc;
    // key word
    String kw;
    // category code
    String ctg;
    // current location latitude
    double lat;
    // current location longitude
    double lon;
    // search by neighbor
    boolean nb;
    // search by range
    boolean rc;
    // query filter option
    String fltr;
    // start index
    int idx;
    // page size
    int cnt;
    // search order
    String ord;
    // sort direction
    String srt;
    // search radius
    int radius;
    boolean isInitSearch;

    public SurroundingHotPoiRequest(String ct, String bc, String kw, String
            ctg, double lat, double lon, boolean nb, boolean rc, String fltr,
                                    int idx, int cnt, String ord, String srt,
                                    int radius, boolean isInitSearch) {
        this.ct = ct;
        this.bc = bc;
        this.kw = kw;
        this.ctg = ctg;
        this.lat = lat;
        this.lon = lon;
        this.nb = nb;
        this.rc = rc;
        this.fltr = fltr;
        this.idx = idx;
        this.cnt = cnt;
        this.ord = ord;
        this.srt = srt;
        this.radius = radius;
        this.isInitSearch = isInitSearch;
    }

    public String getCategoryCode() {
        return ctg;
    }

    @Override
    public String getSubUrl() {
        return "/poi/search";
    }

    @Override
    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        // Only ct, kw and ctg pass through getEncodedParameter. The other strings are appended as
        // given, and a null one becomes the text "null".
        sb.append("?ct=").append(getEncodedParameter(ct));
        sb.append("&bc=").append(bc);
        sb.append("&kw=").append(getEncodedParameter(kw));
        sb.append("&ctg=").append(getEncodedParameter(ctg));
        // Coordinates use Double's default text form: 31.2 stays "31.2", but a value such as
        // 0.0001 is written as "1.0E-4".
        sb.append("&lat=").append(String.valueOf(lat));
        sb.append("&lon=").append(String.valueOf(lon));
        sb.append("&nb=").append(String.valueOf(nb));
        sb.append("&rc=").append(String.valueOf(rc));
        sb.append("&fltr=").append(fltr);
        sb.append("&idx=").append(String.valueOf(idx));
        sb.append("&cnt=").append(String.valueOf(cnt));
        sb.append("&ord=").append(ord);
        sb.append("&srt=").append(srt);
        sb.append("&radius=").append(String.valueOf(radius));

        // init=1 is added only for the first search; otherwise the parameter is left out entirely.
        if (isInitSearch) {
            sb.append("&init=1");
        }

        sb.append("&ssoToken=").append(getSsoToken());

        return sb.toString();
    }
}
