/*
 * Parses the unread message reply into a TTXMessageListBean whenever a response object exists,
 * without checking the HTTP status. A parse error is printed and leaves the bean null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.TTXMessageListBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class TTXUnReadMsgResponse {
    TTXMessageListBean msgListBean;

    public TTXUnReadMsgResponse(HttpResponse response) {
        if (response != null) {
            try {
                msgListBean = JsonSerializer.getInstance().fromJsonString(
                        response.getResponseString(), TTXMessageListBean.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public TTXMessageListBean getMessageListBean() {
        return msgListBean;
    }
}
