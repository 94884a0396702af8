/*
 * On status 200, deserializes the body into a PoiBrowsedBean and also parses it as a Map. The
 * top-level timeline value, when present, is copied into the bean. For any other status
 * getPoiBrowsedBean returns null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.PoiBrowsedBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.Map;

public class RecentBrowsePoiResponse
{

    private PoiBrowsedBean poiBrowsedBean;

    public RecentBrowsePoiResponse(HttpResponse response) {
        super();
        if (response.getStatus() == 200) {
            poiBrowsedBean = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                    PoiBrowsedBean.class);
            Map<String, Object> poiBrowsedResult = JsonSerializer.getInstance().fromJsonString(response.getResponseString(), Map.class);

            if (poiBrowsedResult.containsKey("timeline")) {
                // The timeline number is cast to Integer, then stored as int through setTimeLine.
                int t = (Integer) poiBrowsedResult.get("timeline");
                poiBrowsedBean.setTimeLine(t);
            }
        }
    }

    public PoiBrowsedBean getPoiBrowsedBean()
    {
        return poiBrowsedBean;
    }
}
