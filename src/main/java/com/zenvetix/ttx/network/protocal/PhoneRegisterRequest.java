/*
 * Creates an account from a phone number, password and nickname by POSTing them as an encoded form
 * body. getUrl is overridden to return only getBaseUrl, so no query string or SSO token is added.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

public class PhoneRegisterRequest extends HttpPostRequest {

    public PhoneRegisterRequest(String phoneNum, String password,
            String nickname) {
        StringBuffer sb = new StringBuffer();
        // Every value passes through getEncodedParameter, so characters such as "&" in the
        // nickname or password cannot break the form fields.
        sb.append("ptn=").append(getEncodedParameter(phoneNum));
        sb.append("&pwd=").append(getEncodedParameter(password));
        sb.append("&nickname=").append(getEncodedParameter(nickname));
        postData = sb.toString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/identity/createPtnAccount";
    }

    @Override
    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        return sb.toString();
    }
}
