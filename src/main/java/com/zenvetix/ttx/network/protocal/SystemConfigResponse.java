/*
 * Deserializes the system configuration into a SystemConfigBean when the reply has HTTP status
 * 200. Any other status leaves the bean null, which getSystemConfigBean then returns.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.config.SystemConfigBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class SystemConfigResponse {

    private SystemConfigBean bean;

    public SystemConfigResponse(HttpResponse resposne) {
        if (resposne.getStatus() == 200) {
            bean = JsonSerializer.getInstance().fromJsonString(resposne
                    .getResponseString(), SystemConfigBean.class);
        }
    }

    public SystemConfigBean getSystemConfigBean() {
        return bean;
    }

}
