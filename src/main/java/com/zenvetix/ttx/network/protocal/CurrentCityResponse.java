/*
 * Deserializes the city-lookup reply into a CityInfo when the HTTP status is 200.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class CurrentCityResponse
{

    CityInfo cityInfo;

    public CurrentCityResponse(HttpResponse httpResponse)
    {
        // Any other status leaves cityInfo null, and getCityInfo returns that null as it is.
        if (httpResponse.getStatus() == 200)
        {
            cityInfo = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(),
                    CityInfo.class);
        }
    }

    public CityInfo getCityInfo()
    {
        return cityInfo;
    }

}
