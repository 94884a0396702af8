/*
 * Reads a POI detail reply. On HTTP 200 the same JSON body is parsed twice: once into a
 * PoiDetailBean and once into a SimpleResponseBean whose status getStatus reports. For any other
 * status both fields stay null, so getPoiDetailBean returns null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.PoiDetailBean;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;

public class PoiDetailResponse {

    private PoiDetailBean poiDetailBean;
    private SimpleResponseBean simpleResponse;

    public PoiDetailResponse(HttpResponse response) {
        if (response.getStatus() == HttpURLConnection.HTTP_OK) {
            poiDetailBean = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                    PoiDetailBean.class);
            simpleResponse = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                    SimpleResponseBean.class);
        }
    }

    public PoiDetailBean getPoiDetailBean() {
        return poiDetailBean;
    }

    public int getStatus() {
        return simpleResponse.getStatus();
    }
}
