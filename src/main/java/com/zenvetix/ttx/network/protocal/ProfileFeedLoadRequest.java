/*
 * Builds the GET URL for "/feed/loadProfileFeeds" from a position, a count, the session token, a
 * fixed type value and an optional user id.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class ProfileFeedLoadRequest extends HttpGetRequest {
    Long userId;
    long pos;
    int requestCount;
    
    public ProfileFeedLoadRequest(Long userId, long pos, int requestCount) {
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
        return "/feed/loadProfileFeeds";
    }

    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("?pos=").append(getEncodedParameter("" + pos));
        sb.append("&cnt=").append(requestCount);
        sb.append("&ssoToken=").append(getSsoToken());
        // The type list "0,5" is sent on every request and passed through getEncodedParameter
        // along with its comma.
        sb.append("&type=").append(getEncodedParameter("0,5"));
        // userId is a boxed Long; when it is null the id key is left out of the query.
        if (userId != null) {
            sb.append("&id=").append(getEncodedParameter("" + userId));
        }
        return sb.toString();
    }
}
