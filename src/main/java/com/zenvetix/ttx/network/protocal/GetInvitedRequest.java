/*
 * Builds a paged GET for invited friends, with idx and cnt sent as plain integers followed by the
 * SSO token. For example, idx 20 and cnt 10 give ?idx=20&cnt=10&ssoToken= and then the token.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class GetInvitedRequest extends HttpGetRequest{

    private int idx;

    private int cnt;

    public GetInvitedRequest(int idx, int cnt) {
        this.idx = idx;
        this.cnt = cnt;
    }

    @Override
    protected String getUrl() {
        StringBuffer sd = new StringBuffer();
        sd.append(getBaseUrl());
        sd.append("?idx=").append(idx);
        sd.append("&cnt=").append(cnt);
        sd.append("&ssoToken=").append(getSsoToken());
        return sd.toString();
    }

    @Override
    public String getSubUrl() {
        return "/relationship/getInviteFriends";
    }
}
