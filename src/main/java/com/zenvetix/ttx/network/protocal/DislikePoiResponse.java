/*
 * Turns the reply to a single dislike call into a success flag. The body is parsed as a
 * SimpleResponseBean only on HTTP 200.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class DislikePoiResponse {
	boolean isSucceed;

	public boolean isSucceed() {
		return isSucceed;
	}

	public DislikePoiResponse(HttpResponse response) {
		if (response.getStatus() == 200) {
			SimpleResponseBean rsp = JsonSerializer.getInstance().fromJsonString(response.getResponseString(), SimpleResponseBean.class);
			// isSucceed stays false for any non-200 reply; otherwise it is true only when the body
			// status equals 1.
			isSucceed = (rsp.getStatus() == 1) ? true
					: false;
		}
	}
}
