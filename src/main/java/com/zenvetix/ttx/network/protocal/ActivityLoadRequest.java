/*
 * Builds a GET request to /activity/load that sends a numeric id and the ssoToken value in the
 * query string.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class ActivityLoadRequest extends AnonymousHttpGetRequest {
	long id;

	public ActivityLoadRequest(long id) {
		super();
		this.id = id;
		this.cachePolicy = 1;
	}

	@Override
	protected String getUrl() {
		StringBuffer requestStr = new StringBuffer();
		// Example: id 42 gives the base URL followed by ?id=42&ssoToken= and the token.
		requestStr.append(getBaseUrl()).append("?");
		requestStr.append("id=").append(String.valueOf(id));
		requestStr.append("&ssoToken=").append(getSsoToken());
		return requestStr.toString();
	}

	@Override
	public String getSubUrl() {
		return "/activity/load";
	}


}
