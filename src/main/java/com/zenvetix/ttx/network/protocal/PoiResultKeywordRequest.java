/*
 * Describes a keyword search GET to "/poi/search" that also carries location, paging and ordering
 * values. The values are held in fields, and getUrl turns them into a query string on every call.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class PoiResultKeywordRequest extends AnonymousHttpGetRequest {
    
    String ct;
    
    String bc;
    
    String ctg;
    
    String kw;
    
    double lat;
    
    double lon;
    
    boolean nb;
    
    int idx;
    
    int cnt;
    
    String filter;
    
    String order;
    
    String sort;
    
    

    /**
     * All twelve values are stored exactly as given, with no checks or defaults.
     */
    public PoiResultKeywordRequest(String ct, String bc, String ctg, String kw, double lat,
            double lon, boolean nb, int idx, int cnt, String filter, String order, String sort) {
        super();
        this.ct = ct;
        this.bc = bc;
        this.ctg = ctg;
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
        // Only kw goes through getEncodedParameter; the other strings are appended directly, so a
        // null ct, bc, ctg, filter, order or sort appears as the text "null". filter, order and
        // sort are sent under the keys fltr, ord and srt. nb becomes "true" or "false", and a lat
        // of 31.2 becomes "31.2".
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("?ct=").append(ct);
        sb.append("&bc=").append(bc);
        sb.append("&ctg=").append(ctg);
        sb.append("&kw=").append(getEncodedParameter(kw));
        sb.append("&lat=").append(String.valueOf(lat));
        sb.append("&lon=").append(String.valueOf(lon));
        sb.append("&nb=").append(String.valueOf(nb));
        sb.append("&idx=").append(String.valueOf(idx));
        sb.append("&cnt=").append(String.valueOf(cnt));
        sb.append("&fltr=").append(filter);
        sb.append("&ord=").append(order);
        sb.append("&srt=").append(sort);
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }


    @Override
    public String getSubUrl() {
        return "/poi/search";
    }
}
