/*
 * Reads the friend-confirmation reply into a RelationResponseBean by deserializing the JSON body
 * when the status is 200.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.RelationResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class ConfirmFriendResponse
{
    RelationResponseBean relationResponse;

    public RelationResponseBean getRelationResponse()
    {
        return relationResponse;
    }

    public ConfirmFriendResponse(HttpResponse httpResponse)
    {
        // Any other status leaves relationResponse null, and the getter hands that null back
        // unchanged.
        if (httpResponse.getStatus() == 200)
        {
            relationResponse = JsonSerializer.getInstance().fromJsonString(
                    httpResponse.getResponseString(), RelationResponseBean.class);
        }
    }
}
