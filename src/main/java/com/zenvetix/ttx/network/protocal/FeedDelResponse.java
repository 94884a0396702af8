/*
 * Turns the reply to a feed delete into a success flag. It is false for any non-200 reply; on 200
 * it is true only when the parsed SimpleResponseBean status is 1.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class FeedDelResponse {
	boolean isSuccess;

	public boolean isSuccess() {
		return isSuccess;
	}

	public FeedDelResponse(HttpResponse response) {
		if (response.getStatus() == 200) {
			SimpleResponseBean rsp = JsonSerializer.getInstance()
					.fromJsonString(response.getResponseString(),
							SimpleResponseBean.class);
			isSuccess = (rsp.getStatus() == 1) ? true
					: false;
		}
	}
}
