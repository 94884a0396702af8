/*
 * Builds the GET URL for searching points of interest near a coordinate, with city, keyword,
 * paging, filter, order and sort options. All values are fixed at construction. getUrl appends
 * every one of them in a fixed order, followed by the SSO token, and skips none when a value is
 * null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class PoiAroundRequest extends AnonymousHttpGetRequest {
    String ct;
    String kw;
    double lat;
    double lon;
    boolean nb;
    int idx;
    int cnt;
    String filter;
    String order;
    String sort;

    public PoiAroundRequest(String ct, String kw, double lat, double lon,
            boolean nb, int idx, int cnt, String filter, String order,
            String sort) {
        this.ct = ct;
        this.kw = kw;
        this.lat = lat;
        this.lon = lon;
        this.nb = nb;
        this.idx = idx;
        this.cnt = cnt;
        this.filter = filter;
        this.order = order;
        this.sort = sort;
    }

    @Override
    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        // Only ct and kw go through getEncodedParameter. The numbers and the flag are appended as
        // their String.valueOf text, e.g. nb false gives "&nb=false".
        sb.append("?ct=").append(getEncodedParameter(ct));
        sb.append("&kw=").append(getEncodedParameter(kw));
        sb.append("&lat=").append(String.valueOf(lat));
        sb.append("&lon=").append(String.valueOf(lon));
        sb.append("&nb=").append(String.valueOf(nb));
        sb.append("&idx=").append(String.valueOf(idx));
        sb.append("&cnt=").append(String.valueOf(cnt));
        // filter, order and sort are appended without getEncodedParameter. A null one appears as
        // the text "null", because StringBuffer.append writes that for a null String.
        sb.append("&filter=").append(filter);
        sb.append("&order=").append(order);
        sb.append("&sort=").append(sort);
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        return "/poi/getAround";
    }
}
