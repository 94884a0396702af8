/*
 * On HTTP 200 parses the search reply into a PoiListBean. Any other status leaves it null, and
 * getPoiListBean then returns null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.PoiListBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;

public class PoiResultResponse {

    private PoiListBean poiListBean;

    public PoiResultResponse(HttpResponse response) {
        if (response.getStatus() == HttpURLConnection.HTTP_OK) {
            poiListBean = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                    PoiListBean.class);
        }
    }

    public PoiListBean getPoiListBean() {
        return poiListBean;
    }
}
