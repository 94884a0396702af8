/*
 * Reads a 200 reply to a profile edit as a JSON object. It keeps the numeric status and converts
 * each entry of the scores array into a ScoreRecordBean.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;
import com.fenvovel.ttx.data.protocol.beans.ScoreResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChangeUserProfileResponse extends ScoreResponseBean {

	/**
	 * Stays 0 for non-200 responses, so isSuccess is false in that case.
	 */
	private int status;

	/**
	 * Starts empty, so callers get an empty list, not null, when no scores arrive.
	 */
	List<ScoreRecordBean> scoreRecordList = new ArrayList<ScoreRecordBean>();

	public ChangeUserProfileResponse(HttpResponse httpResponse) {
		switch (httpResponse.getStatus()) {
		case 200:
			Map jsonMapper = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), Map.class);
			// The status is sent as a string and parsed, so "1" becomes 1.
			status = Integer.valueOf((String) jsonMapper.get("status"));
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

	public boolean isSuccess() {
		return status == 1;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public List<ScoreRecordBean> getScoreRecordList() {
		return scoreRecordList;
	}

}
