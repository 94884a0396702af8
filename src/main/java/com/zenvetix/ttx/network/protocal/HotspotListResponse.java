/*
 * On HTTP 200, parses the body as a JSON list and converts each element map into a HotspotBean,
 * keeping the order. Other statuses leave the list null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.HotspotBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hotspots list.
 *
 * 
 */
public class HotspotListResponse {

    private List<HotspotBean> hotspotBeans;

    public HotspotListResponse(HttpResponse httpResponse) {
        if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK) {
            List list = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), List.class);
            // The list is created only on a 200 reply, so an empty JSON array yields an empty list
            // while a non-200 reply yields null.
            hotspotBeans = new ArrayList<HotspotBean>();
            for (int i = 0; i < list.size(); i++) {
                Map map = (Map) list.get(i);
                HotspotBean hotspotBean = JsonSerializer.getInstance().fromJsonMapper(map,HotspotBean.class);
                hotspotBeans.add(hotspotBean);
            }
        }
    }

    public List<HotspotBean> getHotspotBeans() {
        return hotspotBeans;
    }

}
