/*
 * Marks the deletion as successful when a 200 reply parses into a SimpleResponseBean whose status
 * is 1.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class DelFeedCommentResponse
{
    boolean isSuccess;

    public boolean isSuccess()
    {
        return isSuccess;
    }

    public DelFeedCommentResponse(HttpResponse httpResponse)
    {
        // A non-HTTP-200 reply leaves isSuccess false, and so does a 200 whose body status is
        // anything but 1.
        if (httpResponse.getStatus() == 200)
        {
            SimpleResponseBean simpleResponse = JsonSerializer.getInstance().fromJsonString(
                    httpResponse.getResponseString(), SimpleResponseBean.class);
            isSuccess = (simpleResponse.getStatus() == 1) ? true : false;
        }
    }
}
