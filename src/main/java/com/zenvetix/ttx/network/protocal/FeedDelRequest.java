/*
 * GET that deletes one feed. The query on getBaseUrl holds the encoded feed id as fid and then the
 * session token.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class FeedDelRequest extends HttpGetRequest {
	long feedId;

	public FeedDelRequest(long feedId) {
		this.feedId = feedId;
	}

	@Override
	protected String getUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseUrl());
		sb.append("?fid=").append(getEncodedParameter(feedId + ""));
		sb.append("&ssoToken=").append(getSsoToken());
		return sb.toString();
	}

	@Override
	public String getSubUrl() {
		return "/feed/del";
	}

}
