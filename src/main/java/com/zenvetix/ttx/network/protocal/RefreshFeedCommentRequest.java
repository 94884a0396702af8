/*
 * Anonymous GET that fetches a page of comments for one feed. fid, pos and cnt are fixed at
 * construction. getUrl turns each into a string, passes it through getEncodedParameter and appends
 * it, then adds the ssoToken.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class RefreshFeedCommentRequest extends AnonymousHttpGetRequest
{
    private static final long serialVersionUID = 1l;
    long fid;
    long pos;
    int cnt;

    public RefreshFeedCommentRequest(long fid, long pos, int cnt) {
        super();
        this.fid = fid;
        this.pos = pos;
        this.cnt = cnt;
    }

    @Override
    protected String getUrl()
    {
        StringBuffer url = new StringBuffer();

        url.append(getBaseUrl());
        // For example, fid 42, pos 0 and cnt 20 give "?fid=42&pos=0&cnt=20&ssoToken=..." after the
        // base URL.
        url.append("?fid=").append(getEncodedParameter(fid + ""));
        url.append("&pos=").append(getEncodedParameter(pos + ""));

        url.append("&cnt=").append(getEncodedParameter(cnt + ""));
        url.append("&ssoToken=").append(getSsoToken());

        return url.toString();
    }

    @Override
    public String getSubUrl()
    {
        return "/comment/refreshFeedComment";
    }
}
