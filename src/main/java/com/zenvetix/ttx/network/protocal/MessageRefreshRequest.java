/*
 * Builds the GET URL that fetches unread messages of one type after lastMsgId. The id is encoded,
 * the type goes in as a raw int, and maxCount is fixed at 50 before the SSO token is appended.
 */
package com.zenvetix.ttx.network.protocal;

public class MessageRefreshRequest extends AbstractMessageRequest {

    long lastMsgId;
    int msgType;

    public MessageRefreshRequest(long lastMsgId, int msgType) {
        this.lastMsgId = lastMsgId;
        this.msgType = msgType;
    }

    @Override
    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("?lastMsgId=").append(getEncodedParameter("" + lastMsgId));
        sb.append("&msgType=").append(msgType);
        // The same fixed page size of 50 is used as in the load request.
        sb.append("&maxCount=").append(50);
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        return "/message/getUnReadMsg";
    }
}
