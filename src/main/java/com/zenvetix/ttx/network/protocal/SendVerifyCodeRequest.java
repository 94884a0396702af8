/*
 * Anonymous GET asking the server to send a verification code to a credential, together with an
 * isCheck flag. The one-argument constructor sets isCheck to true; the two-argument one takes it
 * from the caller.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class SendVerifyCodeRequest extends AnonymousHttpGetRequest
{
    String credentialId;

    /**
     * Both constructors overwrite this false default.
     */
    boolean isCheck = false;

    public SendVerifyCodeRequest(String credId) {
        credentialId = credId;
        isCheck = true;
    }

    public SendVerifyCodeRequest(String credId, boolean ischeck) {
        credentialId = credId;
        this.isCheck = ischeck;
    }

    @Override
    protected String getUrl()
    {
        StringBuffer url = new StringBuffer();

        url.append(getBaseUrl());
        url.append("?credentialId=").append(getEncodedParameter(credentialId));
        // The boolean is appended as the text "true" or "false".
        url.append("&isCheck=").append(isCheck);
        url.append("&ssoToken=").append(getSsoToken());

        return url.toString();
    }

    @Override
    public String getSubUrl()
    {
        return "/identity/sendVerifyCode";
    }
}
