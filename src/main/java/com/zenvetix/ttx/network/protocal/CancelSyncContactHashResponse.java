/*
 * Reports whether the cancel call succeeded. The result is true only when the HTTP status is 200
 * and the body's status field equals 1.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class CancelSyncContactHashResponse {

	/**
	 * Defaults to false, which is what any non-200 response yields.
	 */
	boolean isSucceed;

	public CancelSyncContactHashResponse(HttpResponse resposne) {
		switch (resposne.getStatus()) {
		case 200:
			SimpleResponseBean simpleResponse = JsonSerializer.getInstance().fromJsonString(resposne.getResponseString(),
					SimpleResponseBean.class);
			isSucceed = simpleResponse.getStatus() == 1;
			break;
		}
	}

	public boolean isSucceed() {
		return isSucceed;
	}

}
