/*
 * Converts a JSON array of ad entries into a list of AdvInfoBean objects. The input is either a
 * raw JSON string or an HTTP response with status 200.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.AdvInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * AdvInfoResponse. a list of ads
 */

public class AdvInfoResponse {

	/**
	 * Stays null when the object is built from a non-200 response.
	 */
	private List<AdvInfoBean> advList;

	public AdvInfoResponse(String json) {
		parseJson(json);
	}

	public AdvInfoResponse(HttpResponse response) {
		switch (response.getStatus()) {
		case 200:
			String json = response.getResponseString();
			parseJson(json);
			break;
		default:
			break;
		}
	}

	public List<AdvInfoBean> getAdvList() {
		return advList;
	}

	private void parseJson(String json) {
		// The list is created before parsing, so a null parse result still leaves an empty list
		// rather than null.
		advList = new ArrayList<AdvInfoBean>();
		List<Map> advInfos = (List<Map>) JsonSerializer.getInstance().fromJsonString(json, List.class);
		if (advInfos != null) {
			for (int i = 0, length = advInfos.size(); i < length; i++) {
				advList.add(JsonSerializer.getInstance().fromJsonMapper(advInfos.get(i), AdvInfoBean.class));
			}
		}
	}

}
