/*
 * Builds a GET to /relationship/cancelSyncContactHash that sends only the ssoToken value as a
 * query parameter.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class CancelSyncContactHashRequest extends HttpGetRequest {
	@Override
	public String getSubUrl() {
		return "/relationship/cancelSyncContactHash";
	}

	@Override
	protected String getUrl() {
		StringBuffer requestStr = new StringBuffer();
		requestStr.append(getBaseUrl()).append("?");
		// Example: the base URL followed by ?ssoToken= and the token.
		requestStr.append("ssoToken=").append(getSsoToken());
		return requestStr.toString();
	}
}
