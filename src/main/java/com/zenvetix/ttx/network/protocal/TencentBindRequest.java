/*
 * Builds an authenticated form POST that binds an external account to the current user, sending
 * the access token, external id and token expiry. The body is fixed at construction.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;
import com.fenvovel.ttx.network.request.DefaultHttpParams;

public class TencentBindRequest extends HttpPostRequest {

    public TencentBindRequest(final String accountToken, final String externalId, final String tokenExpired) {
        final DefaultHttpParams selfInfo = new DefaultHttpParams();
        selfInfo.addParams("accessToken", accountToken);
        selfInfo.addParams("externalId", externalId);
        selfInfo.addParams("tokenExpired", tokenExpired);
        // String.getBytes() uses the platform default charset. Later changes to the arguments'
        // sources do not affect the stored body.
        this.postData = selfInfo.toParameterString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/qq/bind";
    }

}
