/*
 * Reads a 200 reply to an email change as a JSON object. Success comes from its status field, and
 * any score records come from its scores array.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;
import com.fenvovel.ttx.data.protocol.beans.ScoreResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChangeEmailResponse extends ScoreResponseBean {

	boolean isSucceed;

	/**
	 * Null for non-200 responses. It is an empty list when the reply has no scores array.
	 */
	List<ScoreRecordBean> scoreRecordList;

	public ChangeEmailResponse(HttpResponse httpResponse) {
		switch (httpResponse.getStatus()) {
		case 200:
			scoreRecordList = new ArrayList<ScoreRecordBean>();
			Map jsonMapper = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), Map.class);
			// The status arrives as a string, so "1" gives true and any other number gives false.
			isSucceed = Integer.valueOf((String) jsonMapper.get("status")) == 1;
			List scoreMappers = (List) jsonMapper.get("scores");
			if (scoreMappers != null) {
				for (int i = 0; i < scoreMappers.size(); i++) {
					ScoreRecordBean scoreRecordBean = JsonSerializer.getInstance().fromJsonMapper((Map) scoreMappers.get(i),
							ScoreRecordBean.class);
					scoreRecordList.add(scoreRecordBean);
				}
			}
		}

	}

	@Override
	public List<ScoreRecordBean> getScoreRecordList() {
		return scoreRecordList;
	}

	public boolean isSucceed() {
		return isSucceed;
	}

}
