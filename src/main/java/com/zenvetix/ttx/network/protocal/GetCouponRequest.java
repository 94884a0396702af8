/*
 * Builds an anonymous GET for one coupon. The query string after the base URL carries the coupon
 * id, the POI id and the SSO token.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

/**
 * Request to get a coupon of a POI.
 */
public class GetCouponRequest extends AnonymousHttpGetRequest {

    long couponId;

    long poiId;

    public GetCouponRequest(long couponId, long poiId) {
        this.couponId = couponId;
        this.poiId = poiId;
    }

    @Override
    public String getSubUrl() {
        return "/coupon/get";
    }


    @Override
    protected String getUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        // Each long becomes a string by concatenation with an empty string before encoding; for
        // example, couponId 42 is passed as the text 42.
        buffer.append("?id=").append(getEncodedParameter("" + couponId));
        buffer.append("&poiId=").append(getEncodedParameter("" + poiId));
        // The SSO token is appended without getEncodedParameter, unlike the two ids.
        buffer.append("&ssoToken=").append(getSsoToken());
        return buffer.toString();
    }
}
