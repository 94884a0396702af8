/*
 * Builds an anonymous POST to the feedback endpoint. The body is a form string of content, type
 * and contact, each passed through getEncodedParameter and joined with ampersands.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpPostRequest;

public class FeedbackRequest extends AnonymousHttpPostRequest{

    public FeedbackRequest(String content, String type, String contact) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("content=").append(getEncodedParameter(content));
        buffer.append("&type=").append(getEncodedParameter(type));
        buffer.append("&contact=").append(getEncodedParameter(contact));
        // The body is built once here, because the three arguments are not kept in fields.
        postData = buffer.toString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/feedback/send";
    }

}
