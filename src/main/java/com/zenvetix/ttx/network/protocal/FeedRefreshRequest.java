/*
 * GET that refreshes one feed stream. Its query has the same shape as FeedLoadRequest's: stream
 * type, encoded last feed id as pos, requested count, a fixed type list and the session token.
 * Only the endpoint differs, and getStreamType returns the stream the request was built for.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class FeedRefreshRequest extends AnonymousHttpGetRequest {
	long lastFeedId;
	int requestCount;
	private int streamType;

	public FeedRefreshRequest(long lastFeedId, int requestCount, int streamType) {
		this.streamType = streamType;
		this.lastFeedId = lastFeedId;
		this.requestCount = requestCount;
	}

	public int getStreamType() {
		return streamType;
	}

	@Override
	public String getSubUrl() {
		return "/feed/refresh";
	}

	@Override
	protected String getUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseUrl());
		sb.append("?stnm=").append(streamType);
		sb.append("&pos=").append(getEncodedParameter("" + lastFeedId));
		sb.append("&cnt=").append(requestCount);
		// Sends the same encoded type list as FeedLoadRequest.
		sb.append("&type=").append(getEncodedParameter("0,2,5,6,10,11"));
		sb.append("&ssoToken=").append(getSsoToken());
		return sb.toString();
	}

}
