/*
 * Posts an invitation for one phone number as two form fields, pid (the encoded number) and
 * ssoToken, with the body fixed at construction.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

public class InviteFriendRequest extends HttpPostRequest {

    public InviteFriendRequest(String phoneNum) {
        StringBuffer sd = new StringBuffer();
        sd.append("pid=").append(getEncodedParameter(phoneNum));
        sd.append("&ssoToken=").append(getSsoToken());
        postData = sd.toString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/relationship/inviteFriend";
    }

}
