/*
 * GET that loads a page of feeds for one stream. stnm carries the stream type, pos the encoded
 * feed id and cnt the requested count, followed by a fixed type list and the session token.
 * getStreamType lets the caller read back the stream the request was built for.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class FeedLoadRequest extends AnonymousHttpGetRequest {
	long feedId;
	int requestCount;
	private int streamType;

	public FeedLoadRequest(long feedId, int requestCount, int streamType) {
		this.streamType = streamType;
		this.feedId = feedId;
		this.requestCount = requestCount;
	}

	public int getStreamType() {
		return streamType;
	}

	@Override
	public String getSubUrl() {
		return "/feed/load";
	}

	@Override
	protected String getUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseUrl());
		sb.append("?stnm=").append(streamType);
		sb.append("&pos=").append(getEncodedParameter("" + feedId));
		sb.append("&cnt=").append(requestCount);
		// The type list is a fixed value sent encoded, the same one FeedRefreshRequest sends.
		sb.append("&type=").append(getEncodedParameter("0,2,5,6,10,11"));
		sb.append("&ssoToken=").append(getSsoToken());
		return sb.toString();
	}

}
