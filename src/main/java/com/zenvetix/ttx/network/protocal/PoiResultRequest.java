/*
 * Describes a search GET to "/poi/search" with the same location, paging and ordering values as
 * the keyword search, but with no kw parameter. getUrl rebuilds the full query from the fields
 * each time it is called.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class PoiResultRequest extends AnonymousHttpGetRequest {
    
    String ct;
    
    String bc;
    
    String ctg;
    
    double lat;
    
    double lon;
    
    boolean nb;
    
    int idx;
    
    int cnt;
    
    String filter;
    
    String order;
    
    String sort;
    
    

    public PoiResultRequest(String ct, String bc, String ctg, double lat,
            double lon, boolean nb, int idx, int cnt, String filter, String order, String sort) {
        super();
        this.ct = ct;
        this.bc = bc;
        this.ctg = ctg;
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
        // No value here goes through getEncodedParameter, so a null string field appears as the
        // text "null". filter, order and sort travel as fltr, ord and srt, and nb as "true" or
        // "false".
        sb.append("?ct=").append(ct);
        sb.append("&bc=").append(bc);
        sb.append("&ctg=").append(ctg);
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
