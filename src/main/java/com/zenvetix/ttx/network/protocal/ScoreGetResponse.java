/*
 * Turns a 200 response whose body is a JSON array into a list of ScoreRecordBean. The body is
 * first read as a generic List, then each element is cast to a Map and mapped to a bean. For
 * non-200 statuses the list stays null rather than empty.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScoreGetResponse
{

    private List<ScoreRecordBean> listBean;

    @SuppressWarnings("unchecked")
    public ScoreGetResponse(HttpResponse response) {
        super();
        if (response.getStatus() == 200) {
            listBean = new ArrayList<ScoreRecordBean>();
            List<Object> objList = (List<Object>) JsonSerializer.getInstance().fromJsonString(response.getResponseString(), List.class);

            // An empty JSON array yields an empty list. Every element is cast to Map, so each
            // array entry must be a JSON object.
            int len = objList.size();
            for (int i = 0; i < len; i++) {
                ScoreRecordBean tmpBean = JsonSerializer.getInstance().fromJsonMapper(
                        (Map<String, Object>) objList.get(i), ScoreRecordBean.class);

                listBean.add(tmpBean);
            }
        }
    }

    public List<ScoreRecordBean> getScoreRecordsList()
    {
        return listBean;
    }
}
