/*
 * POST that reports a feed. The feed id and text go into an inner Feedback object, which is
 * serialized to JSON, URL-encoded and sent as the content field after a fixed type=FEED.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpPostRequest;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class FeedReportRequest extends AnonymousHttpPostRequest {
	public FeedReportRequest(long feedId, String content) {
		Feedback feedback = new Feedback();
		feedback.setContent(content);
		feedback.setFeedId(feedId);
		StringBuffer sb = new StringBuffer();
		sb.append("type=FEED");
		// Encoding is needed because the JSON text holds characters such as '&' or '=' that would
		// otherwise split the form body.
		sb.append("&content=").append(getEncodedParameter(JsonSerializer.getInstance().toJson(feedback)));
		postData = sb.toString().getBytes();
	}

	@Override
	public String getSubUrl() {
		return "/feedback/send";
	}
	
	/**
	 * Holder whose getters and setters expose feedId and content to the serializer.
	 */
	class Feedback {
		long feedId;
		String content;
		public long getFeedId() {
			return feedId;
		}
		public void setFeedId(long feedId) {
			this.feedId = feedId;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}		
	}
}
