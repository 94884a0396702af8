/*
 * Reduces the feedback reply to a flag. Only an HTTP 200 whose JSON parses into a
 * SimpleResponseBean with status 1 sets isSuccess; every other case leaves it at its default,
 * false.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;

public class FeedbackResponse {

    boolean isSuccess ;
    
    public FeedbackResponse(HttpResponse httpResponse) {
        if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK) {
            SimpleResponseBean bean = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), SimpleResponseBean.class);
            // Status 1 is the only success value; for example status 0 or 2 leaves the flag false.
            if(bean.getStatus() == 1){
                isSuccess = true;
            }
        }
    }

    public boolean isSuccess() {
        return isSuccess;
     
    }
}
