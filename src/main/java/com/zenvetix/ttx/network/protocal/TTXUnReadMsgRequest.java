/*
 * Builds a GET URL that asks for unread messages of one type, capped at maxCount, with the session
 * token appended. The TYPE_ constants are the msgType values defined here.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class TTXUnReadMsgRequest extends HttpGetRequest {
    /**
     * msgType is sent as given and is not checked against these constants.
     */
    public static final int TYPE_FRIEND_INVITE = 1;
    public static final int TYPE_IM_MESSAGE = 5;
    public static final int TYPE_REMINDS = 14;
    public static final int TYPE_POI_INFORMS = 15;
    public static final int TYPE_ADMIN_INFORMS = 16;

    private int msgType;
    private int maxCount;

    public TTXUnReadMsgRequest(int msgType, int maxCount) {
        this.msgType = msgType;
        this.maxCount = maxCount;
    }

    @Override
    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("?msgType=").append(msgType);
        sb.append("&maxCount=").append(maxCount);
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        return "/message/getUnReadMsgList";
    }
}
