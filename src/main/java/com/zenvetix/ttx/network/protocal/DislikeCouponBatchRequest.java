/*
 * Posts several coupon ids in one form body, with the token first and one ids field for each id.
 * The request goes to APP_CLOUD_URL through the overridden getBaseUrl.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

import java.util.ArrayList;

public class DislikeCouponBatchRequest extends HttpPostRequest
{
    public DislikeCouponBatchRequest(ArrayList<Long> ids)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("ssoToken=").append(getSsoToken());
        // Ids 4 and 8 give the body "ssoToken=<token>&ids=4&ids=8".
        for (Long id : ids)
        {
            sb.append("&ids=").append(id);
        }
        postData = sb.toString().getBytes();
    }

    public String getSubUrl()
    {
        return "/favorite/batchDislikeFavCoupon";
    }

    @Override
    public String getBaseUrl()
    {
        // Replaces the inherited base so that the full target is APP_CLOUD_URL followed by the
        // sub-path.
        return APP_CLOUD_URL + getSubUrl();

    }

}
