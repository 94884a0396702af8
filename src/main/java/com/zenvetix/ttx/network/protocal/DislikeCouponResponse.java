/*
 * Reports the single-coupon request as successful when a 200 reply carries a SimpleResponseBean
 * with status 1.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class DislikeCouponResponse
{

    boolean isSucceed;

    public boolean isSucceed()
    {
        return isSucceed;
    }

    public DislikeCouponResponse(HttpResponse httpResponse)
    {
        // When the HTTP status is not 200, the body is never parsed and isSucceed keeps its
        // default of false; a parsed status of 0 also gives false.
        if (httpResponse.getStatus() == 200)
        {
            SimpleResponseBean simpleResponse = JsonSerializer.getInstance().fromJsonString(
                    httpResponse.getResponseString(), SimpleResponseBean.class);
            isSucceed = (simpleResponse.getStatus() == 1) ? true : false;
        }
    }
}
