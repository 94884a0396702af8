/*
 * Sends one instant message as a POST with a single form field, message. The field holds the
 * MessageBean serialized to JSON and URL-encoded as UTF-8. Any failure is printed and leaves
 * postData unassigned.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.URLEncoder;

/**
 * ImSendRequest.
 *
 * 
 */
public class ImSendRequest extends HttpPostRequest {

    public ImSendRequest(MessageBean messageBean) {
        try {
            // The whole JSON text is encoded, so its braces, quotes and any ampersands cannot
            // break the form body.
            String string = URLEncoder.encode(JsonSerializer.getInstance().toJson(messageBean), "UTF-8");
            StringBuffer buffer = new StringBuffer();
            buffer.append("message=").append(string);
            postData = buffer.toString().getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getSubUrl() {
        return "/im/send";
    }

}
