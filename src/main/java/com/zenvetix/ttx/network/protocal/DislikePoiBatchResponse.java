/*
 * Turns the reply to a batch dislike call into one success flag. The body is parsed as a
 * SimpleResponseBean only when the HTTP status is 200.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class DislikePoiBatchResponse {
	boolean isSucceed;

	public boolean isSucceed() {
		return isSucceed;
	}

	public DislikePoiBatchResponse(HttpResponse response) {
		if (response.getStatus() == 200) {
			SimpleResponseBean rsp = JsonSerializer.getInstance().fromJsonString(response.getResponseString(), SimpleResponseBean.class);
			// A non-200 reply leaves isSucceed at its default false; on 200, only a body status of
			// 1 counts as success.
			isSucceed = (rsp.getStatus() == 1) ? true
					: false;
		}
	}
}
