/*
 * Base for POST requests: the token travels in the URL and postData in the body.
 */
package com.zenvetix.ttx.network;

public abstract class HttpPostRequest extends HttpRequest {
	/**
	 * Sent as the body by Action; sent with the form-encoded content type unless getContentType is
	 * overridden.
	 */
	protected byte[] postData;

	public String getContentType() {
		return "application/x-www-form-urlencoded";
	}

	@Override
	protected String getUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseUrl());
		// The URL is the base URL plus "?ssoToken=" and the encoded token, so the post body is not
		// part of the cache key.
		sb.append("?ssoToken=").append(getSsoToken());
		return sb.toString();
	}
	private static final long serialVersionUID = 2342086939449333562L;
}
