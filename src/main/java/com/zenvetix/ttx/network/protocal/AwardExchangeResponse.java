/*
 * Parses a 200 response whose body is a JSON array into a list of CoinRecordBean entries. Each
 * array element is converted from a Map.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.CoinRecordBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AwardExchangeResponse {

	/**
	 * Null for any non-200 status, and getCoinRecordsList returns it as is.
	 */
	private List<CoinRecordBean> listBean;

	public AwardExchangeResponse(HttpResponse httpResponse) {
		switch (httpResponse.getStatus()) {
		case 200:
			listBean = new ArrayList<CoinRecordBean>();
			List<Map> mapper = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), List.class);

			// The size is read once, and each element is expected to be a JSON object.
			for (int i = 0, size = mapper.size(); i < size; i++) {
				CoinRecordBean crb = JsonSerializer.getInstance().fromJsonMapper(mapper.get(i), CoinRecordBean.class);
				listBean.add(crb);
			}
			break;

		default:
			break;
		}
	}

	public List<CoinRecordBean> getCoinRecordsList() {
		return listBean;
	}

}
