/*
 * POST that adds a comment to a feed. The body carries the encoded feed id and comment text, plus
 * replyUserId only when it is positive.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

public class FeedCommentRequest extends HttpPostRequest {
	public FeedCommentRequest(long feedId, String content, long replyUserId) {
		StringBuffer sb = new StringBuffer();
		sb.append("fid=").append(getEncodedParameter("" + feedId));
		sb.append("&cntt=").append(getEncodedParameter(content));
		// A reply target of 0 or below means a plain comment, so the field is left out. The id is
		// numeric and is appended without encoding.
		if (replyUserId > 0)
			sb.append("&replyUserId=").append(replyUserId);
		postData = sb.toString().getBytes();
	}

	@Override
	public String getSubUrl() {
		return "/comment/addFeedComment";
	}

}
