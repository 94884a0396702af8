/*
 * Deserializes a 200 response into a PoiFeedBean; any other status leaves it null, and
 * getPoiFeedBean then returns null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.PoiFeedBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class LoadPoiPhotoResponse {

    private PoiFeedBean poiFeedBean;

    public LoadPoiPhotoResponse(HttpResponse resposne) {
        if (resposne.getStatus() == 200) {
            poiFeedBean = JsonSerializer.getInstance().fromJsonString(resposne.getResponseString(), PoiFeedBean.class);
        }
    }
    
    public PoiFeedBean getPoiFeedBean(){
        return poiFeedBean;
    }
}
