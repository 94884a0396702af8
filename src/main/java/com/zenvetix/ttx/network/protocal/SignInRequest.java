/*
 * Builds the sign-in POST body. The login credential and password always go through
 * getEncodedParameter; deviceJson is encoded and added only when it is non-null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpPostRequest;

public class SignInRequest extends AnonymousHttpPostRequest
{

    public SignInRequest(String credid, String pwd, String deviceJson) {
        super();
        StringBuffer data = new StringBuffer();

        data.append("login=").append(getEncodedParameter(credid));
        data.append("&pwd=").append(getEncodedParameter(pwd));
        if (deviceJson != null) data.append("&deviceJson=").append(getEncodedParameter(deviceJson));

        postData = data.toString().getBytes();
    }

    @Override
    public String getSubUrl()
    {
        return "/identity/signIn";
    }

}
