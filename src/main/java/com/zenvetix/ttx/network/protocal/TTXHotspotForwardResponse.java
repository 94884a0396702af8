/*
 * Collects the score records returned after a hotspot forward. A 200 body is parsed as a JSON map,
 * and each entry of its scores array is mapped to a ScoreRecordBean.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TTXHotspotForwardResponse {
    /**
     * Created empty at construction, so getScoreRecordList returns an empty list on a non-200
     * status or when the scores key is missing.
     */
    List<ScoreRecordBean> scoreRecordList = new ArrayList<ScoreRecordBean>();

    public TTXHotspotForwardResponse(HttpResponse response) {
        if (response.getStatus() == 200) {
            Map map = JsonSerializer.getInstance().fromJsonString(response
                    .getResponseString(), Map.class);

            List list = (List) map.get("scores");

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    // Every scores entry must be a JSON object for this Map cast to hold.
                    Map scoremap = (Map) list.get(i);
                    ScoreRecordBean bean = JsonSerializer.getInstance()
                            .fromJsonMapper(scoremap, ScoreRecordBean.class);
                    scoreRecordList.add(bean);
                }
            }
        }
    }

    public List<ScoreRecordBean> getScoreRecordList() {
        return scoreRecordList;
    }
}
