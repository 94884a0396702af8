/*
 * Turns a 200 reply holding a JSON array of coupon instances into a list. Only entries whose
 * isVaild check returns true are kept.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;

public class CouponGetAppliedResponse
{
    List<CouponInstBean> couponInstBean;

    public CouponGetAppliedResponse(HttpResponse httpResponse)
    {
        // A null response is accepted here and simply leaves the list null.
        if (httpResponse != null && httpResponse.getStatus() == 200)
        {
            try
            {
                CouponInstBean[] list = JsonSerializer.getInstance().fromJsonString(
                        httpResponse.getResponseString(), CouponInstBean[].class);
                // A null or empty array also leaves couponInstBean null rather than empty; if
                // every entry fails isVaild, the list exists but is empty.
                if (list != null && list.length > 0)
                {
                    couponInstBean = new ArrayList<CouponInstBean>();
                    for (CouponInstBean cb : list)
                    {
                        if (cb.isVaild())
                            couponInstBean.add(cb);
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception during parsing or filtering is printed and swallowed. The caller
                // then sees whatever couponInstBean held at that moment, which may be null or
                // partly filled.
                e.printStackTrace();
            }
        }
    }

    public List<CouponInstBean> getCouponInstBeans()
    {
        return couponInstBean;
    }
}
