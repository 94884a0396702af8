/*
 * Posts a single coupon id together with the SSO token. The overridden getBaseUrl sends it to
 * APP_CLOUD_URL plus this class's sub-path.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

public class DislikeCouponRequest extends HttpPostRequest
{
    public DislikeCouponRequest(long couponId)
    {
        StringBuffer sb = new StringBuffer();
        // Coupon 15 gives "id=" plus getEncodedParameter("15"), followed by "&ssoToken=<token>".
        sb.append("id=").append(getEncodedParameter((new StringBuilder()).append(couponId).append("").toString()));
        sb.append("&ssoToken=").append(getSsoToken());
        postData = sb.toString().getBytes();
    }

    public String getSubUrl()
    {
        return "/favorite/dislikeFavCoupon";
    }

    @Override
    public String getBaseUrl()
    {
        return APP_CLOUD_URL + getSubUrl();

    }

}
