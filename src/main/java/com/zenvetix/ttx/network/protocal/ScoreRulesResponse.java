/*
 * Converts a 200 response holding a JSON array into BonusRuleBean objects. The body is read as a
 * generic List, each element is cast to a Map, and the Map is mapped to a bean in array order. For
 * other statuses getScoreRulesList returns null, not an empty list.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.BonusRuleBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScoreRulesResponse
{

    private List<BonusRuleBean> listBean;

    @SuppressWarnings("unchecked")
    public ScoreRulesResponse(HttpResponse response) {
        super();
        if (response.getStatus() == 200) {
            listBean = new ArrayList<BonusRuleBean>();

            List<Object> objList = (List<Object>) JsonSerializer.getInstance().fromJsonString(response.getResponseString(), List.class);

            // An empty array gives an empty list; every element must be a JSON object for the Map
            // cast to succeed.
            int len = objList.size();
            for (int i = 0; i < len; i++) {
                BonusRuleBean tmpBean = JsonSerializer.getInstance().fromJsonMapper(
                        (Map<String, Object>) objList.get(i), BonusRuleBean.class);
                listBean.add(tmpBean);
            }

        }
    }

    public List<BonusRuleBean> getScoreRulesList()
    {
        return listBean;
    }
}
