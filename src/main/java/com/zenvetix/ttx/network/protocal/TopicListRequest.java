/*
 * Builds an anonymous GET for up to requestCount topics in a city.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class TopicListRequest extends AnonymousHttpGetRequest {
    private String cityCode;
    private int requestCount;

    public TopicListRequest(final int requestCount, final String cityCode) {
        super();
        this.cityCode = cityCode;
        this.requestCount = requestCount;
    }

    @Override
    public String getSubUrl() {
        return "/topic/list";
    }

    @Override
    protected String getUrl() {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.getBaseUrl());
        // Unlike the point-of-interest request, the city is appended every time and is not
        // URL-encoded.
        sb.append("?ct=").append(cityCode);
        sb.append("&cnt=").append(requestCount);
        sb.append("&ssoToken=").append(this.getSsoToken());
        return sb.toString();
    }

}
