/*
 * Reports the batch as successful when a 200 reply parses into a SimpleResponseBean with status 1.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class DislikeCouponBatchResponse
{

    boolean isSucceed;

    public boolean isSucceed()
    {
        return isSucceed;
    }

    public DislikeCouponBatchResponse(HttpResponse httpResponse)
    {
        // A non-200 status leaves isSucceed at its default of false; a 200 whose body status is
        // anything other than 1 also gives false.
        if (httpResponse.getStatus() == 200)
        {
            SimpleResponseBean simpleResponse = JsonSerializer.getInstance().fromJsonString(
                    httpResponse.getResponseString(), SimpleResponseBean.class);
            isSucceed = (simpleResponse.getStatus() == 1) ? true : false;
        }
    }
}
