/*
 * On a 200 response, parses the body twice: once into a CouponBrowsedBean, and once into a generic
 * Map. When the Map has a top-level timeline value, it is copied into the bean with setTimeLine.
 * Other statuses leave the bean null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.CouponBrowsedBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.Map;

public class RecentBrowseCouponResponse
{

    private CouponBrowsedBean couponBrowsedBean;

    public RecentBrowseCouponResponse(HttpResponse response) {
        super();
        if (response.getStatus() == 200) {
            couponBrowsedBean = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                    CouponBrowsedBean.class);
            // The second, untyped parse lets the code test for and read the timeline key directly.
            Map<String, Object> couponBrowsedResult = JsonSerializer.getInstance().fromJsonString(response.getResponseString(), Map.class);

            if (couponBrowsedResult.containsKey("timeline")) {
                // The JSON number is cast to Integer and unboxed to int before being stored on the
                // bean.
                int t = (Integer) couponBrowsedResult.get("timeline");
                couponBrowsedBean.setTimeLine(t);
            }
        }
    }

    public CouponBrowsedBean getCouponBrowsedBean()
    {
        return couponBrowsedBean;
    }
}
