/*
 * Reduces the invite reply to isSucceed, which is true only for HTTP 200 with a SimpleResponseBean
 * status of 1. Any other HTTP status or status value keeps the default, false.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;

public class InviteFriendResponse {

    boolean isSucceed;

    public InviteFriendResponse(HttpResponse httpResponse) {
        if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK) {
            SimpleResponseBean bean = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), SimpleResponseBean.class);
            if (bean.getStatus() == 1)
                isSucceed = true;
        }
    }

    public boolean isSucceed() {
        return isSucceed;
    }
}
