/*
 * Extends the comment reply with a list of score records. The superclass parses the body into a
 * FeedCommentBean. This constructor then parses the same body again as a map and converts each
 * entry of its scores array to a ScoreRecordBean.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedForwardResponse extends FeedCommentResponse {
	List<ScoreRecordBean> scoreRecordList;

	public FeedForwardResponse(HttpResponse response) {
		super(response);
		// The list is created before the status check, so getScoreRecordList never returns null.
		// It stays empty on a non-200 reply or when scores is absent.
		scoreRecordList = new ArrayList<ScoreRecordBean>();
		if (response.getStatus() == 200) {
			Map map = JsonSerializer.getInstance().fromJsonString(
					response.getResponseString(), Map.class);
			List<Map> list = (List<Map>) map.get("scores");
			if(list != null) {
				for (int i = 0; i < list.size(); i++) {
					ScoreRecordBean obj = JsonSerializer.getInstance()
							.fromJsonMapper(list.get(i), ScoreRecordBean.class);
					scoreRecordList.add(obj);
				}
			}
		}
	}

	public List<ScoreRecordBean> getScoreRecordList() {
		return scoreRecordList;
	}
}
