/*
 * On HTTP 200, deserializes the body directly into a single HotspotBean. For any other status
 * getHotspotBean returns null, so callers should check before use.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.HotspotBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;

/**
 * Detail of a hotspot.
 *
 *
 */
public class HotspotDetailResponse {
    
    private HotspotBean hotspotBean;
    
    public HotspotDetailResponse(HttpResponse httpResponse){
        if(httpResponse.getStatus() == HttpURLConnection.HTTP_OK){
           hotspotBean = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), HotspotBean.class);
        }
    }
    
    public HotspotBean getHotspotBean(){
        return hotspotBean;
    }

}
