/*
 * Builds the GET URL that asks for the localities around one point of interest. It sends the id as
 * pid without getEncodedParameter, plus the SSO token.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

/**
 * 获取所在地的cbd
 */
public class PoiAroundCbdRequest extends AnonymousHttpGetRequest {

    private long poiId;

    public PoiAroundCbdRequest(long poiId) {
        this.poiId = poiId;
    }

    @Override
    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("?pid=").append(poiId);
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        return "/poi/arroundLocality";
    }
}
