/*
 * Same URL shape as the square load request, but aimed at /feed/refreshSquare. It sends the last
 * known feed id as pos, the count as cnt, the city code and the session token.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class SquareFeedRefreshRequest extends AnonymousHttpGetRequest {
    long lastFeedId;
    private String cityCode;
    int requestCount;

    public SquareFeedRefreshRequest(long lastId, int count, String cityCode) {
        this.cityCode = cityCode;
        lastFeedId = lastId;
        this.requestCount = count;
    }

    @Override
    public String getSubUrl() {
        return "/feed/refreshSquare";
    }

    @Override
    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        // cityCode is appended without encoding, so a null code yields city=null.
        sb.append("?city=").append(cityCode);
        sb.append("&pos=").append(getEncodedParameter("" + lastFeedId));
        sb.append("&cnt=").append(requestCount);
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }
}
