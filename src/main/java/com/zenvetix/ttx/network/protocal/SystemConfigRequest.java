/*
 * Anonymous GET for /system/config whose URL is the base URL plus only the session token, as in
 * base?ssoToken=<token>.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class SystemConfigRequest extends AnonymousHttpGetRequest {

    @Override
    protected String getUrl() {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(getBaseUrl());
        urlBuffer.append("?ssoToken=").append(getSsoToken());
        return urlBuffer.toString();
    }

    @Override
    public String getSubUrl() {
        return "/system/config";
    }
}
