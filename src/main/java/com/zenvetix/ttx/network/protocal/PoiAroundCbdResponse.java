/*
 * Converts a JSON array response into a list of CbdBean. The body is parsed as a List of maps, and
 * each map is converted with fromJsonMapper in order. The list is created only for status 200, so
 * getCbdListBean returns null otherwise and an empty list for an empty array.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.CbdBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PoiAroundCbdResponse {

    private List<CbdBean> listBean;

    public PoiAroundCbdResponse(HttpResponse resposne) {
        if (resposne.getStatus() == 200) {

            listBean = new ArrayList<CbdBean>();

            List<Map> list = JsonSerializer.getInstance().fromJsonString(resposne.getResponseString(), List.class);
            // n holds the size read once; the parsed list is not changed during the loop.
            for (int i = 0, n = list.size(); i < n; i++) {
                CbdBean bean = JsonSerializer.getInstance().fromJsonMapper(list.get(i), CbdBean.class);
                listBean.add(bean);
            }
        }
    }

    public List<CbdBean> getCbdListBean(){
        return listBean;
    }
}
