/*
 * Builds a POST to /identity/changePhone with the new phone number as a form field, plus the
 * password when one is given.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

public class ChangePTNRequest extends HttpPostRequest {

    public ChangePTNRequest(String password, String newPhone) {
        super();
        StringBuffer postParams = new StringBuffer();
        postParams.append("phone=").append(getEncodedParameter(newPhone));

        // A null password drops the pwd field, so the body then matches the one-argument
        // constructor.
        if (password != null) {
            postParams.append("&pwd=").append(getEncodedParameter(password));
        }

        this.postData = postParams.toString().getBytes();
    }

    /**
     * Variant that sends only the phone field, with no password at all.
     */
    public ChangePTNRequest(String newPhone) {
        super();
        StringBuffer postParams = new StringBuffer();
        postParams.append("phone=").append(getEncodedParameter(newPhone));
        this.postData = postParams.toString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/identity/changePhone";
    }
}
