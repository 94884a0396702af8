/*
 * Builds the form-style POST body that likes a coupon, sending its id and the SSO token.
 * getBaseUrl is overridden so the request targets APP_CLOUD_URL followed by this endpoint's path.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

public class LikeCouponRequest extends HttpPostRequest {
    
    public LikeCouponRequest(long couponId) {
        StringBuffer sb = new StringBuffer();
        // The "" + prefix turns the long id into its decimal text before it is passed to
        // getEncodedParameter.
        sb.append("id=").append(getEncodedParameter(""+couponId));
        sb.append("&ssoToken=").append(getSsoToken());
        postData = sb.toString().getBytes();
    }
    
    @Override
    public String getSubUrl() {
        return "/favorite/likeFavCoupon";
    }
    
    @Override
    public String getBaseUrl() {
        return APP_CLOUD_URL+getSubUrl();
    }
}
