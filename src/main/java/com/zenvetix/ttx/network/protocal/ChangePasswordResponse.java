/*
 * Reports whether a password change succeeded. The result is true only for HTTP 200 with a body
 * status of 1, and false otherwise.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class ChangePasswordResponse {
	private boolean isSuccess;

	public ChangePasswordResponse(HttpResponse httpResponse) {
		switch (httpResponse.getStatus()) {
		case 200:
			SimpleResponseBean simpleResponse = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(),
					SimpleResponseBean.class);
			isSuccess = simpleResponse.getStatus() == 1;
			break;
		default:
			// Sets false for every non-200 status, the same as the field's default.
			isSuccess = false;
		}
	}

	public boolean isSuccess() {
		return isSuccess;
	}
}
