/*
 * Builds the GET URL that loads a page of comments for a feed, given the feed id, a position and a
 * count. All three numbers are turned into text and passed through getEncodedParameter before the
 * SSO token is appended.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class LoadFeedCommentRequest extends AnonymousHttpGetRequest {

    private static final long serialVersionUID = 1L;
    long fid;
    long pos;
    int cnt;

    public LoadFeedCommentRequest(long fid, long pos, int cnt) {
        this.fid = fid;
        this.pos = pos;
        this.cnt = cnt;
    }

    @Override
    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        // The "" + prefix converts each number to its decimal text, e.g. fid 7 becomes "7", before
        // encoding.
        sb.append("?fid=").append(getEncodedParameter("" + fid));
        sb.append("&pos=").append(getEncodedParameter("" + pos));
        sb.append("&cnt=").append(getEncodedParameter("" + cnt));
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        return "/comment/loadFeedComment";
    }
}
