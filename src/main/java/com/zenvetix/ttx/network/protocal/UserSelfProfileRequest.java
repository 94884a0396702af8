/*
 * Builds an authenticated GET for the signed-in user's own profile, with only the session token in
 * the query.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class UserSelfProfileRequest extends HttpGetRequest {

    @Override
    protected String getUrl() {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.getBaseUrl());
        sb.append("?ssoToken=").append(this.getSsoToken());
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        return "/profile/get";
    }

}
