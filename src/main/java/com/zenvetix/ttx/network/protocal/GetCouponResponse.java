/*
 * Wraps the coupon reply. On HTTP 200 the body is deserialized into a CouponBean and converted
 * into a Coupon. getCoupon returns null for a non-200 status or when the serializer returns no
 * bean.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;

public class GetCouponResponse {

    Coupon coupon;

    public GetCouponResponse(HttpResponse httpResponse) {
        if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK) {
            CouponBean bean = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), CouponBean.class);
            // Skips building a Coupon when the serializer returns null.
            if (bean != null) {
                coupon = new Coupon(bean);
            }
        }
    }

    public Coupon getCoupon() {
        return coupon;
    }
}
