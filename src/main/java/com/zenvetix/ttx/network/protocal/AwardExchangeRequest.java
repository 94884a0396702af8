/*
 * Builds an anonymous GET to /bonus/coinsHistory whose only query parameter is the ssoToken value.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class AwardExchangeRequest extends AnonymousHttpGetRequest {

	@Override
	protected String getUrl() {
		StringBuffer requestStr = new StringBuffer();
		requestStr.append(getBaseUrl()).append("?");
		// Example: the base URL followed by ?ssoToken= and the token.
		requestStr.append("ssoToken=").append(getSsoToken());
		return requestStr.toString();
	}

	@Override
	public String getSubUrl() {
		return "/bonus/coinsHistory";
	}

}
