/*
 * Parses a comment reply's JSON body into a PoiCommentBean through the shared JsonSerializer. Any
 * exception during parsing is printed and swallowed, so getPoiCommentBean returns null when the
 * body can't be read. Unlike the other responses here, the HTTP status is not checked before
 * parsing.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.PoiCommentBean;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.List;

public class PoiCommentResponse {

    private PoiCommentBean poiCommentBean;

    public PoiCommentResponse(HttpResponse response) {
        try {
            poiCommentBean = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                    PoiCommentBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PoiCommentBean getPoiCommentBean() {
        return poiCommentBean;
    }

    public List<ScoreRecordBean> getScoreRecordList() {
        return null;
    }
}
