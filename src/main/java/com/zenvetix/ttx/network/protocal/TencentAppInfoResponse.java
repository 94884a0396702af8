/*
 * Reads app info after BaseServerResponse judges the reply. On success the raw body string, not
 * jsonRespMapper, is deserialized into a TencentAppInfoBean; otherwise the bean stays null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.TencentAppInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class TencentAppInfoResponse extends BaseServerResponse {

    private TencentAppInfoBean bean;

    public TencentAppInfoResponse(HttpResponse response) {
        super(response);

        if (isSucced()) {
            bean = JsonSerializer.getInstance().fromJsonString(response
                    .getResponseString(), TencentAppInfoBean.class);
        }
    }

    public TencentAppInfoBean getAppInfo() {
        return bean;
    }
}
