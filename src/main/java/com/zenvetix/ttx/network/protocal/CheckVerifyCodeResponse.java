/*
 * Reports whether the verify-code check passed. The result is true only when the HTTP status is
 * 200 and the body's status field equals 1.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class CheckVerifyCodeResponse {
	/**
	 * Stays false for every non-200 status.
	 */
	boolean isSucceed;

	public CheckVerifyCodeResponse(HttpResponse httpResponse) {
		switch (httpResponse.getStatus()) {
		case 200:
			SimpleResponseBean simpleResponse = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(),
					SimpleResponseBean.class);
			isSucceed = simpleResponse.getStatus() == 1;

			break;
		}
	}

	public boolean isSucceed() {
		return isSucceed;
	}

}
