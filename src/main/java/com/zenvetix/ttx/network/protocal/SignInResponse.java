/*
 * Parses a 200 sign-in response as a Map and stores its ssoToken in ContextManager. It then maps
 * the same Map to a SimpleResponseBean to read the status, and sets isSuccess when that status
 * equals 1. A non-200 response leaves status 0, token null and isSuccess false.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.Map;

public class SignInResponse
{

    private int status;

    private String token;

    private boolean isSuccess = false;

    @SuppressWarnings("unchecked")
    public SignInResponse(HttpResponse response) {
        if (response.getStatus() == 200) {
            Map<String, Object> tmpValue = JsonSerializer.getInstance().fromJsonString(
                    response.getResponseString(), Map.class);
            // The token is stored in ContextManager before the status is read, whatever that
            // status is; when the key is absent, the value passed is null.
            ContextManager.getInstance().setSsoToken((String)tmpValue.get("ssoToken"));

            SimpleResponseBean bean = JsonSerializer.getInstance().fromJsonMapper(tmpValue,
                    SimpleResponseBean.class);

            status = bean.getStatus();
            // status 1 means the sign-in succeeded
            isSuccess = status == 1;
            // The local copy returned by getSsoToken is taken only when the key exists.
            if (tmpValue.containsKey("ssoToken")) {

                token = (String) tmpValue.get("ssoToken");
            }
        }
    }

    public boolean isSuccess()
    {
        return isSuccess;
    }

    public String getSsoToken()
    {
        return token;
    }

    public int getStatus()
    {
        return status;
    }

}
