/*
 * Parses a 200 reply to a phone change twice: once into a SimpleResponseBean to read success, and
 * once as a raw map to collect score records from its scores array.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;
import com.fenvovel.ttx.data.protocol.beans.ScoreResponseBean;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChangePTNResponse extends ScoreResponseBean {
    /**
     * Null unless the status was 200.
     */
    SimpleResponseBean simpleResponse;

    boolean isSucceed;

    /**
     * Initialised up front, so getScoreRecordList returns an empty list rather than null when the
     * status is not 200 or no scores are present.
     */
    List<ScoreRecordBean> scoreRecordList = new ArrayList<ScoreRecordBean>();

    public ChangePTNResponse(HttpResponse httpResponse) {
        switch (httpResponse.getStatus()) {
        case 200:
            simpleResponse = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(),
                    SimpleResponseBean.class);
            isSucceed = simpleResponse.getStatus() == 1;
            // The same body is parsed a second time as a generic map to reach the scores array.
            Map jsonMapper = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), Map.class);
            List scoreMappers = (List) jsonMapper.get("scores");
            if (scoreMappers != null) {
                for (int i = 0; i < scoreMappers.size(); i++) {
                    ScoreRecordBean scoreRecordBean = JsonSerializer.getInstance().fromJsonMapper(
                            (Map) scoreMappers.get(i), ScoreRecordBean.class);
                    scoreRecordList.add(scoreRecordBean);
                }
            }
        }
    }

    public SimpleResponseBean getChangePTNResponse() {
        return simpleResponse;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    @Override
    public List<ScoreRecordBean> getScoreRecordList() {
        return scoreRecordList;
    }
}
