/*
 * Reduces the send reply to a flag. HTTP 200 with a SimpleResponseBean status of 1 is success and
 * any other status value is failure. An exception during parsing is printed and leaves the flag
 * false.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;

/**
 * ImSendResponse.
 *
 * 
 */
public class ImSendResponse {

    private boolean isSuccess;

    public ImSendResponse(HttpResponse httpResponse) {
        if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK) {
            try {

                // The surrounding catch also covers the serializer returning null, and in that
                // case isSuccess stays false.
                SimpleResponseBean bean = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean.class);
                if (bean.getStatus() == 1) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isSuccess() {
        return isSuccess;
    }

}
