/*
 * GET for one feed's details. The query holds the encoded feed id, the fixed values cnt=100 and
 * feedfwcnt=0, and the session token, which is appended even though the base class is the
 * anonymous GET type.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class FeedDetailRequest extends AnonymousHttpGetRequest {

	long feedId;

	public FeedDetailRequest(long feedId) {
		this.feedId = feedId;
	}

	@Override
	public String getSubUrl() {
		return "/feed/get";
	}

	@Override
	protected String getUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseUrl());
		sb.append("?fid=").append(getEncodedParameter("" + feedId));
		sb.append("&cnt=100");
		sb.append("&feedfwcnt=0");
		sb.append("&ssoToken=").append(getSsoToken());
		return sb.toString();
	}

}
