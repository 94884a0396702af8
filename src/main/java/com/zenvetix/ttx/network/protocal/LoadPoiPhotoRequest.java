/*
 * Builds the GET URL that pages through photos of a point of interest. poiId, pageIndex and count
 * are appended as raw numbers without getEncodedParameter, then the SSO token, so poiId 5, page 2
 * and count 20 give "?poiId=5&idx=2&cnt=20&ssoToken=...".
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class LoadPoiPhotoRequest extends AnonymousHttpGetRequest {

    private long poiId;
    private int pageIndex;
    private int count;

    public LoadPoiPhotoRequest(long poiId, int pageIndex, int count) {
        this.poiId = poiId;
        this.pageIndex = pageIndex;
        this.count = count;
    }

    @Override
    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("?poiId=").append(poiId);
        sb.append("&idx=").append(pageIndex);
        sb.append("&cnt=").append(count);
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        return "/poi/morePics";
    }
}
