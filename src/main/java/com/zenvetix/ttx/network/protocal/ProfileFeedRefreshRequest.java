/*
 * Builds the GET URL for "/feed/refreshProfileFeeds" from pos, cnt, the session token and the
 * fixed encoded type "0,5". An id is added only when userId is non-null. It extends
 * AnonymousHttpGetRequest, whereas the profile load request extends HttpGetRequest.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class ProfileFeedRefreshRequest extends AnonymousHttpGetRequest {
    Long userId;
    long pos;
    int requestCount;
    
    public ProfileFeedRefreshRequest(Long userId, long pos, int requestCount) {
        super();
        this.userId = userId;
        this.pos = pos;
        this.requestCount = requestCount;
    }

    public long getUserId() {
        return userId;
    }
    
    @Override
    public String getSubUrl() {
        return "/feed/refreshProfileFeeds";
    }

    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        // pos is made a string by concatenation with "" before encoding, so 100 becomes "100";
        // requestCount is appended as a plain number.
        sb.append("?pos=").append(getEncodedParameter("" + pos));
        sb.append("&cnt=").append(requestCount);
        sb.append("&ssoToken=").append(getSsoToken());
        sb.append("&type=").append(getEncodedParameter("0,5"));
        if (userId != null) {
            sb.append("&id=").append(getEncodedParameter("" + userId));
        }
        return sb.toString();
    }
}
