/*
 * Uses BaseServerResponse's isSucced check, not the raw status, to decide whether to parse the
 * body into a SinaAppInfoBean; otherwise getAppInfo returns null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SinaAppInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class SinaAppInfoResponse extends BaseServerResponse
{

    private SinaAppInfoBean bean;

    public SinaAppInfoResponse(HttpResponse resposne) {
        super(resposne);
        if (isSucced()) {
            bean = JsonSerializer.getInstance().fromJsonString(resposne.getResponseString(),
                    SinaAppInfoBean.class);
        }

    }

    public SinaAppInfoBean getAppInfo()
    {
        return bean;
    }
}
