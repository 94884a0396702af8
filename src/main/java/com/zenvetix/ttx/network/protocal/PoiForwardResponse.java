/*
 * Adds a score list to the parsing that FeedCommentResponse already does. On HTTP 200 the body is
 * read again as a generic Map. Each element of its "scores" array is mapped through
 * JsonSerializer.fromJsonMapper into a ScoreRecordBean.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PoiForwardResponse extends FeedCommentResponse {
    
    /**
     * Starts empty and stays empty for a non-200 status or a reply without "scores", so
     * getScoreRecordList never returns null.
     */
    List<ScoreRecordBean> scoreRecordList = new ArrayList<ScoreRecordBean>();

    public PoiForwardResponse(HttpResponse response) {
        super(response);
        if (response.getStatus() == HttpURLConnection.HTTP_OK) {
            Map commentMap = JsonSerializer.getInstance().fromJsonString(response.getResponseString(), Map.class);
            List commentScoreList = (List) commentMap.get("scores");
            if (commentScoreList != null) {
                // Each array element is cast to Map before mapping, and the array's order is kept
                // in the list.
                for (int i = 0; i < commentScoreList.size(); i++) {
                    ScoreRecordBean scoreRecord = JsonSerializer.getInstance().fromJsonMapper(
                            (Map) commentScoreList.get(i), ScoreRecordBean.class);
                    scoreRecordList.add(scoreRecord);
                }
            }
        }
    }
    
    public List<ScoreRecordBean> getScoreRecordList() {
        return scoreRecordList;
    }

}
