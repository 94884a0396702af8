/*
 * On status 200, maps the JSON body to a BonusBalanceBean exposed by getBonusBalance; otherwise
 * that getter returns null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.BonusBalanceBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class ScoreBalanceResponse
{

    private BonusBalanceBean bean;

    public ScoreBalanceResponse(HttpResponse response) {
        super();
        if (response.getStatus() == 200) {
            bean = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                    BonusBalanceBean.class);
        }
    }

    public BonusBalanceBean getBonusBalance()
    {
        return bean;
    }

}
