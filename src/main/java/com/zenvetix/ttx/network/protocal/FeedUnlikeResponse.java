/*
 * Wraps the reply to an unlike call. On HTTP 200 the body is parsed into the same FeedLikeBean
 * type the like reply uses; otherwise the getter returns null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.FeedLikeBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class FeedUnlikeResponse {

	private FeedLikeBean feedLikeBean;

	public FeedUnlikeResponse(HttpResponse response) {
		if (response.getStatus() == 200) {
			feedLikeBean = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
					FeedLikeBean.class);
		}
	}

	public FeedLikeBean getFeedLikeBean() {
		return feedLikeBean;
	}

}
