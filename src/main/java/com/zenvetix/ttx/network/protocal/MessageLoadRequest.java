/*
 * Builds the GET URL that fetches already-read messages of one type, starting from fromMsgId. The
 * id is encoded, the type goes in as a raw int, and maxCount is fixed at 50 before the SSO token
 * is appended.
 */
package com.zenvetix.ttx.network.protocal;

public class MessageLoadRequest extends AbstractMessageRequest {

    long fromMsgId;
    int msgType;

    public MessageLoadRequest(long fromMsgId, int msgType) {
        this.fromMsgId = fromMsgId;
        this.msgType = msgType;
    }

    @Override
    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("?fromMsgId=").append(getEncodedParameter("" + fromMsgId));
        sb.append("&msgType=").append(msgType);
        // The page size is hard-coded, so callers cannot ask for more or fewer than 50.
        sb.append("&maxCount=").append(50);
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        return "/message/getReadMsg";
    }
}
