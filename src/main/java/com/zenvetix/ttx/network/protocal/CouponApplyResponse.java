/*
 * Deserializes the coupon-apply reply into a CouponInstBean when the HTTP status is 200.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class CouponApplyResponse
{
    CouponInstBean couponInst;

    public CouponApplyResponse(HttpResponse httpResponse)
    {
        // Other statuses leave couponInst null, and getCouponInst passes that null on to the
        // caller.
        if (httpResponse.getStatus() == 200)
        {
            couponInst = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(),
                    CouponInstBean.class);
        }
    }

    public CouponInstBean getCouponInst()
    {
        return couponInst;
    }
}
