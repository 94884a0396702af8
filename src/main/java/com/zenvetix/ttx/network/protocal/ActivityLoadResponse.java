/*
 * Wraps an HTTP response and, on status 200, deserializes its body as one ActivityDetailBean. Any
 * other status leaves the detail null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.ActivityDetailBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class ActivityLoadResponse {
	ActivityDetailBean activityDetail;

	public ActivityLoadResponse(HttpResponse httpResponse) {
		switch (httpResponse.getStatus()) {
		case 200:
			activityDetail = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), ActivityDetailBean.class);
			break;
		default:

			break;
		}
	}

	/**
	 * Returns null when the response status was not 200.
	 */
	public ActivityDetailBean getActivityDetail() {
		return activityDetail;
	}
}
