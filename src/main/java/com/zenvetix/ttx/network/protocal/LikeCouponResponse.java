/*
 * Reports whether a like-coupon call succeeded. A 200 body is parsed as SimpleResponseBean, and
 * success means its status equals 1; any other HTTP status leaves isSucceed at its default false.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class LikeCouponResponse {
    boolean isSucceed;
    
    public LikeCouponResponse(HttpResponse response) {
        if (response.getStatus() == 200) {
            SimpleResponseBean bean = JsonSerializer.getInstance().fromJsonString(response.getResponseString(), SimpleResponseBean.class);
            // Any status other than 1, such as 0, counts as failure.
            isSucceed = bean.getStatus() == 1 ? true : false;
        }
    }
    
    public boolean isSucceed() {
        return isSucceed;
    }
}
