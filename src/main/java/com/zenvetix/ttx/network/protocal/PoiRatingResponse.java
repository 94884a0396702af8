/*
 * Parses a rating reply into a success flag and a list of score records, reading the body only on
 * HTTP 200. The body becomes a generic Map; its "status" entry, read as a string, must equal 1 for
 * isSuccess to be true. Its "scores" array is mapped element by element into ScoreRecordBean
 * objects. The overriding getScoreRecordList returns this list rather than the inherited one.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;
import com.fenvovel.ttx.data.protocol.beans.ScoreResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PoiRatingResponse extends ScoreResponseBean {
    
    /**
     * Stays false for a non-200 reply; set true only when a 200 reply carries a status of 1.
     */
    boolean isSuccess;
    
    List<ScoreRecordBean> scoreRecordList = new ArrayList<ScoreRecordBean>();

    public PoiRatingResponse(HttpResponse response) {
        if (response.getStatus() == HttpURLConnection.HTTP_OK) {
            Map commentMap = JsonSerializer.getInstance().fromJsonString(response.getResponseString(), Map.class);
            // The status arrives as a string: "1" parses to 1 and marks success, while "0" leaves
            // the flag false.
            isSuccess = Integer.valueOf((String)(commentMap.get("status"))) == 1;
            List commentScoreList = (List) commentMap.get("scores");
            if (commentScoreList != null) {
                for (int i = 0; i < commentScoreList.size(); i++) {
                    ScoreRecordBean scoreRecord = JsonSerializer.getInstance().fromJsonMapper(
                            (Map) commentScoreList.get(i), ScoreRecordBean.class);
                    scoreRecordList.add(scoreRecord);
                }
            }
        }
    }
    
    /**
     * Returns true if rating success, otherwise return false;
     * @return
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    @Override
    public List<ScoreRecordBean> getScoreRecordList() {
        return scoreRecordList;
    }
}
