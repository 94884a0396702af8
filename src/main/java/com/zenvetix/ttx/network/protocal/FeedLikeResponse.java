/*
 * Wraps the reply to a like call. On HTTP 200 the body is parsed into a FeedLikeBean; otherwise
 * the getter returns null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.FeedLikeBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class FeedLikeResponse {

	private FeedLikeBean feedLikeBean;

	public FeedLikeResponse(HttpResponse response) {
		if (response.getStatus() == 200) {
			feedLikeBean = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
					FeedLikeBean.class);
		}
	}

	public FeedLikeBean getFeedLikeBean() {
		return feedLikeBean;
	}

}
