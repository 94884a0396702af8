/*
 * Wraps the reply to a feed-detail call. On HTTP 200 the body is parsed into a FeedDetailBean;
 * otherwise the getter returns null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.FeedDetailBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class FeedDetailResponse {
	FeedDetailBean feedDetailBean;

	public FeedDetailResponse(HttpResponse response) {
		if (response.getStatus() == 200) {
			feedDetailBean = JsonSerializer.getInstance().fromJsonString(
					response.getResponseString(), FeedDetailBean.class);
		}
	}

	public FeedDetailBean getFeedDetailBean() {
		return feedDetailBean;
	}
}
