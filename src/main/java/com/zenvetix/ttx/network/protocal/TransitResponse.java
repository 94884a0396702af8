/*
 * Parses a 200 reply whose body is a JSON array of transit entries into TransitBean objects,
 * keeping array order.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.TransitBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransitResponse {
    /**
     * Null for any status other than 200, and an empty list for an empty array.
     */
    private List<TransitBean> listBean;

    public TransitResponse(final HttpResponse response) {
        if (response.getStatus() == 200) {
            listBean = new ArrayList<>();
            @SuppressWarnings("unchecked")
            final
            List<Map<Object, Object>> re = JsonSerializer.getInstance().fromJsonString(response.getResponseString(), List.class);
            // The size is read once. Each element map is converted separately, so the output
            // length equals the array length.
            for (int i = 0, n = re.size(); i < n; i++) {
                listBean.add(JsonSerializer.getInstance().fromJsonMapper(re.get(i), TransitBean.class));
            }
        }
    }

    public List<TransitBean> getTransitList() {
        return listBean;
    }
}
