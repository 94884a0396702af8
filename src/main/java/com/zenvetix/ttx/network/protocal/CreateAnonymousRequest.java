/*
 * Posts device details as JSON to obtain an anonymous identity, optionally adding a RAP policy
 * flag. getUrl returns the base URL with no query string, so all the data travels in the body.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.app.DeviceInfo;
import com.zenvetix.ttx.network.HttpPostRequest;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class CreateAnonymousRequest extends HttpPostRequest
{
    public CreateAnonymousRequest(DeviceInfo deviceInfo)
    {
        this(deviceInfo, false);
    }

    public CreateAnonymousRequest(DeviceInfo deviceInfo, boolean isRAP)
    {

        StringBuffer sb = new StringBuffer();
        // A null deviceInfo omits the deviceJson field entirely.
        if (deviceInfo != null)
        {
            sb.append("deviceJson=").append(
                    getEncodedParameter(JsonSerializer.getInstance().toJson(deviceInfo.getDeviceInfo())));
        }

        // The flag is always written with a leading "&", so a null deviceInfo with isRAP set gives
        // the body "&policy=RAP".
        if (isRAP)
        {
            sb.append("&policy=RAP");
        }

        this.postData = sb.toString().getBytes();
    }

    public String getSubUrl()
    {
        return "/identity/anonymous";
    }

    /**
     * Overridden so that no query string, and with it no SSO token, is added to the URL.
     */
    protected String getUrl()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        return sb.toString();
    }

}
