/*
 * Reads a JSON object whose keys are coupon ids written as strings and whose values are coupon
 * objects. The result is a map from Long id to CouponBean.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CouponReplaceReponse
{
    /**
     * Created up front, so getReplacedCoupons returns an empty map on a non-200 reply.
     */
    Map<Long, CouponBean> replacedCoupons = new HashMap<Long, CouponBean>();

    public CouponReplaceReponse(HttpResponse response)
    {
        if (response.getStatus() == 200)
        {
            Map tempMap = JsonSerializer.getInstance().fromJsonString(response.getResponseString(), Map.class);
            Set keySet = tempMap.keySet();
            for (Iterator it = keySet.iterator(); it.hasNext();)
            {
                String key = (String) it.next();
                // Each value is cast to Map, so it must be a JSON object before it is bound to
                // CouponBean.
                Map couponMap = (Map) tempMap.get(key);
                CouponBean coupon = JsonSerializer.getInstance().fromJsonMapper(couponMap,
                        CouponBean.class);

                // Long.valueOf turns the key "123" into 123L; a non-numeric key throws
                // NumberFormatException out of the constructor.
                replacedCoupons.put(Long.valueOf(key), coupon);

            }
        }
    }

    public Map<Long, CouponBean> getReplacedCoupons()
    {
        return replacedCoupons;
    }

}
