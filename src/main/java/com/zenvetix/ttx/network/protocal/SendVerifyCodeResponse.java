/*
 * Hands the response to BaseServerResponse and, on status 200, also deserializes the body into a
 * VerifyCodeResponseBean. The class implements IAuthProtocol.SendVerifyCodeStatusCode, so it
 * inherits that interface's members.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.IAuthProtocol;
import com.fenvovel.ttx.data.protocol.beans.VerifyCodeResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class SendVerifyCodeResponse extends BaseServerResponse implements
        IAuthProtocol.SendVerifyCodeStatusCode
{

    VerifyCodeResponseBean verifyCodeResponse;

    public SendVerifyCodeResponse(HttpResponse response) {
        super(response);
        if (response.getStatus() == 200) {
            verifyCodeResponse = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                    VerifyCodeResponseBean.class);
        }

    }

    public VerifyCodeResponseBean getVerifyCodeResponse()
    {
        return verifyCodeResponse;
    }

}
