/*
 * Deserializes a 200 response body into a PoiListBean; any other status leaves getPoiListBean
 * returning null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.PoiListBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class PoiAroundResponse {
    
    private PoiListBean poiListBean;

    public PoiAroundResponse(HttpResponse resposne) {

        if (resposne.getStatus() == 200) {
            poiListBean =  JsonSerializer.getInstance().fromJsonString(resposne.getResponseString(), PoiListBean.class);
        }
    }
    
    public PoiListBean getPoiListBean(){
        return poiListBean;
    }
}
