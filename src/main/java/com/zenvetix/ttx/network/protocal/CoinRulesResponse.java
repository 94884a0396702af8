/*
 * Turns a 200 reply whose body is a JSON array into a list of CoinsRuleBean. The array is first
 * deserialized into raw maps, and each map is then bound to the bean.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.CoinsRuleBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CoinRulesResponse
{
    private List<CoinsRuleBean> listBean;

    public CoinRulesResponse(HttpResponse resp)
    {
        // On any non-200 status listBean stays null rather than empty, so getCoinRulesList can
        // return null.
        if (resp.getStatus() == 200)
        {
            listBean = new ArrayList();
            List list = JsonSerializer.getInstance().fromJsonString(resp.getResponseString(), List.class);
            // Each element is cast to Map, so the array must hold JSON objects; an array of three
            // objects yields three beans in the same order.
            for (int i = 0; i < list.size(); i++)
            {
                Map map = (Map) list.get(i);
                CoinsRuleBean bean = JsonSerializer.getInstance().fromJsonMapper(map,
                        CoinsRuleBean.class);
                listBean.add(bean);
            }
        }
    }

    public List<CoinsRuleBean> getCoinRulesList()
    {
        return listBean;
    }
}
