/*
 * GET that likes one feed. The encoded feed id is sent as fid, followed by the session token.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class FeedLikeRequest extends HttpGetRequest {

	long feedId;

	public FeedLikeRequest(long feedId) {
		this.feedId = feedId;
	}

	@Override
	public String getSubUrl() {
		return "/feed/like";
	}

	@Override
	protected String getUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseUrl());
		sb.append("?fid=").append(getEncodedParameter("" + feedId));
		sb.append("&ssoToken=").append(getSsoToken());
		return sb.toString();
	}

}
