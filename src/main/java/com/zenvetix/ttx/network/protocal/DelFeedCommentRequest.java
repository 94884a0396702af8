/*
 * Authenticated GET that deletes a feed comment by its id, with the tp parameter always 0.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class DelFeedCommentRequest extends HttpGetRequest
{
    long id;

    public DelFeedCommentRequest(long id)
    {
        this.id = id;
    }

    @Override
    protected String getUrl()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        // Id 42 becomes "?id=" plus getEncodedParameter("42"), followed by
        // "&tp=0&ssoToken=<token>".
        sb.append("?id=").append(getEncodedParameter((new StringBuilder()).append(id).append("").toString()));
        sb.append("&tp=").append("0");
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }

    public String getSubUrl()
    {
        return "/comment/delFeedComment";
    }
}
