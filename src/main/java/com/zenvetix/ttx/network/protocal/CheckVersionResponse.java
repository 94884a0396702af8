/*
 * Turns the version-check reply into a VersionResponseBean by deserializing the JSON body, but
 * only when the HTTP status is 200.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.VersionResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class CheckVersionResponse
{
    private VersionResponseBean bean;

    public CheckVersionResponse(HttpResponse response)
    {
        // On any other status bean stays null, and getResponseBean returns that null, so callers
        // must check it.
        if (response.getStatus() == 200)
        {
            bean = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                    VersionResponseBean.class);
        }
    }

    public VersionResponseBean getResponseBean()
    {
        return bean;
    }
}
