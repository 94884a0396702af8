/*
 * Reads a single MessageBean from a 200 response body. The message stays null for every other
 * status.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class ActivityResponse {

	private MessageBean message;

	public ActivityResponse(HttpResponse httpResponse) {
		if (httpResponse.getStatus() == 200) {
			message = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), MessageBean.class);
		}
	}

	/**
	 * Null unless the status was 200.
	 */
	public MessageBean getMessage() {
		return message;
	}
}
