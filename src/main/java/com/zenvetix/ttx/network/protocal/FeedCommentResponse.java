/*
 * Wraps the reply to a comment call. On HTTP 200 the whole body is parsed as a FeedCommentBean;
 * otherwise the getter returns null. FeedForwardResponse reuses this parsing through its
 * superclass call.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.FeedCommentBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class FeedCommentResponse {
	FeedCommentBean feedCommentBean;

	public FeedCommentBean getFeedCommentBean() {
		return feedCommentBean;
	}

	public FeedCommentResponse(HttpResponse response) {
		if (response.getStatus() == 200) {
			feedCommentBean = JsonSerializer.getInstance().fromJsonString(
					response.getResponseString(), FeedCommentBean.class);
		}
	}
}
