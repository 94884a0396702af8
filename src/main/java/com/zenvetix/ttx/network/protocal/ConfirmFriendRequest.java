/*
 * Posts an answer to a friend request as two form fields: the relationship id and a true/false
 * answer.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

public class ConfirmFriendRequest extends HttpPostRequest
{
    public ConfirmFriendRequest(long id, boolean isConfirm)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("id=").append(getEncodedParameter((new StringBuilder()).append(id).append("").toString()));
        // The boolean is written as Java text, so the body ends "&answer=true" or "&answer=false";
        // unlike the id, it does not go through getEncodedParameter.
        sb.append("&answer=").append((new StringBuilder()).append(isConfirm).append("").toString());
        this.postData = sb.toString().getBytes();
    }

    public String getSubUrl()
    {
        return "/relationship/confirmFriend";
    }
}
