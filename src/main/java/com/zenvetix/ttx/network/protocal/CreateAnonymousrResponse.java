/*
 * Extracts the anonymous SSO token and an optional new-user flag from a 200 JSON reply.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.HashMap;
import java.util.Map;

public class CreateAnonymousrResponse
{
    String anonymousSsoToken;
    boolean isNewUser = false;

    public String getAnonymousSsoToken()
    {
        return anonymousSsoToken;
    }

    public CreateAnonymousrResponse(HttpResponse httpResponse)
    {
        // A non-200 status leaves the token null and isNewUser false.
        if (httpResponse.getStatus() == 200)
        {

            Map mapper = (Map) JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(),
                    HashMap.class);
            anonymousSsoToken = (String) mapper.get("ssoToken");
            // isNewUser keeps its default of false when the key is absent. When the key is
            // present, its value is cast to Boolean, so it must be a JSON boolean; a JSON null
            // would fail when it is unboxed.
            if (mapper.containsKey("isNewUser"))
            {
                isNewUser = (Boolean) mapper.get("isNewUser");
            }

        }
    }

    public boolean isNewUser()
    {
        return isNewUser;
    }
}
