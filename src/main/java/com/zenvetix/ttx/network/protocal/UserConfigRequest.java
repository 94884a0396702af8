/*
 * Builds an anonymous GET for the user's configuration, whose only query parameter is the session
 * token.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class UserConfigRequest extends AnonymousHttpGetRequest {

    @Override
    protected String getUrl() {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.getBaseUrl());
        sb.append("?ssoToken=").append(this.getSsoToken());
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        return "/profile/getUserConfiguration";
    }

}
