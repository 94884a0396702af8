/*
 * Turns the raw HTTP reply into one flag. The constructor does all the parsing at once, and
 * isSuccess then returns the stored answer.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;

/**
 * Reply to a client log batch (/log/batch).
 */
public class TnLogResponse {

    private boolean isSuccess;

    /**
     * Only HTTP 200 with a body status of 1 is a success. Any other status, or a body that cannot
     * be parsed, leaves it false, so the caller keeps the batch and sends it again later.
     */
    public TnLogResponse(HttpResponse httpResponse) {
        if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK) {
            try {
                SimpleResponseBean bean = JsonSerializer.getInstance().fromJsonString(
                        httpResponse.getResponseString(), SimpleResponseBean.class);
                // A null bean counts as a failure instead of throwing.
                isSuccess = bean != null && bean.getStatus() == 1;
            } catch (Exception e) {
                // The exception is only printed, and isSuccess stays at its default of false.
                e.printStackTrace();
            }
        }
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
