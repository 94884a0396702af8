/*
 * Builds a GET URL that loads square feed items from a position feed id, limited by count and
 * city. The session token is appended as the last query parameter.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class SquareFeedLoadRequest extends AnonymousHttpGetRequest {
    long feedId;
    private String cityCode;
    int requestCount;

    public SquareFeedLoadRequest(long lastId, int count, String cityCode) {
        this.cityCode = cityCode;
        feedId = lastId;
        this.requestCount = count;
    }

    @Override
    public String getSubUrl() {
        return "/feed/loadSquare";
    }

    @Override
    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("?city=").append(cityCode);
        // Only the position passes through getEncodedParameter. The city is appended as given, so
        // a null city becomes city=null.
        sb.append("&pos=").append(getEncodedParameter("" + feedId));
        sb.append("&cnt=").append(requestCount);
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }
}
