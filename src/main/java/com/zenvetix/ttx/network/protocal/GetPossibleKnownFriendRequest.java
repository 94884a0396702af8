/*
 * Builds a GET for possibly known friends, sending the count limit and the SSO token in the query.
 * For example, cnt 5 gives ?cnt=5&ssoToken= followed by the token.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

/**
 * GetPossibleKnownFriendRequest.
 *
 * 
 */
public class GetPossibleKnownFriendRequest extends HttpGetRequest {
    
    private int cnt;

    public GetPossibleKnownFriendRequest(int cnt) {
       this.cnt = cnt;
    }
    @Override
    public String getSubUrl() {
        return "/relationship/getPossibleKnown";
    }

    @Override
    protected String getUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("?cnt=").append(cnt);
        buffer.append("&ssoToken=").append(getSsoToken());
        return buffer.toString();
    }

}
