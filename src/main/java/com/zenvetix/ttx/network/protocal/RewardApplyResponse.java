/*
 * Deserializes a 200 response into a CoinRecordBean, which getCoinRecord returns; other statuses
 * leave it null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.CoinRecordBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class RewardApplyResponse
{

    private CoinRecordBean bean;

    public RewardApplyResponse(HttpResponse response) {
        super();
        if (response.getStatus() == 200) {
            bean = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                    CoinRecordBean.class);
        }
    }

    public CoinRecordBean getCoinRecord()
    {
        return bean;
    }

}
