/*
 * Parses a POI search reply. The body is deserialized into a PoiListBean only on HTTP status 200;
 * for any other status the bean stays null, so callers must check getPoiListBean for null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.PoiListBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class SurroundingHotPoiResponse {
    private PoiListBean poiListBean;

    public SurroundingHotPoiResponse(HttpResponse response) {
        if (response.getStatus() == 200) {
            poiListBean = JsonSerializer.getInstance().fromJsonString(response
                    .getResponseString(), PoiListBean.class);
        }
    }

    public PoiListBean getPoiListBean() {
        return poiListBean;
    }
}
