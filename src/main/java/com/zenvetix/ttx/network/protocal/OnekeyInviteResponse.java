/*
 * Parses the result of the invitation call into a status flag and a list of score records. A 200
 * body is read as a raw Map. Its status string is converted to an int and compared with 1, and
 * each map in the scores array becomes a ScoreRecordBean. getScoreRecordList is overridden to
 * return the list built here.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;
import com.fenvovel.ttx.data.protocol.beans.ScoreResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnekeyInviteResponse extends ScoreResponseBean{
    boolean isSucceed;
    /**
     * Initialised empty, so getScoreRecordList returns an empty list rather than null on a non-200
     * response or when scores is absent.
     */
    List<ScoreRecordBean> scoreRecordList = new ArrayList<ScoreRecordBean>();
    
    public OnekeyInviteResponse(HttpResponse resposne) {
        if (resposne.getStatus() == 200) {
            Map mapper = JsonSerializer.getInstance().fromJsonString(resposne.getResponseString(), Map.class);
            // The cast requires status to arrive as a JSON string, e.g. "1", which Integer.valueOf
            // turns into 1.
            String status = (String) mapper.get("status");
            isSucceed = Integer.valueOf(status) == 1 ? true : false;
            List list = (List) mapper.get("scores");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    // Each element is a Map from the generic parse and is converted with
                    // fromJsonMapper, keeping the array order.
                    ScoreRecordBean bean = JsonSerializer.getInstance().fromJsonMapper(((Map) list.get(i)), ScoreRecordBean.class);
                    scoreRecordList.add(bean);
                }
            }
        }

    }

    public boolean isSucceed() {
        return isSucceed;
    }

    @Override
    public List<ScoreRecordBean> getScoreRecordList() {
        return scoreRecordList;
    }
}
