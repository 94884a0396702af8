/*
 * Wraps an HttpResponse and deserializes its body into a PoiListBean, but only when the status is
 * 200; for any other status getPoiListBean returns null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.PoiListBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class QuicklySearchResponse extends HttpResponse
{
    private PoiListBean poiListBean;

    public QuicklySearchResponse(HttpResponse response) {
        // The superclass is built with no arguments, so only the parsed bean is kept from the
        // passed response.
        super();

        if (response.getStatus() == 200) {
            poiListBean = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                    PoiListBean.class);
        }
    }

    public PoiListBean getPoiListBean()
    {
        return poiListBean;
    }
}
