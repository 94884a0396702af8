/*
 * Anonymous GET for /system/portal whose query string carries nothing but the session token.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class SystemPortalRequest extends AnonymousHttpGetRequest{

	@Override
	protected String getUrl() {
		StringBuffer sb = new StringBuffer();	
		sb.append(getBaseUrl());
		sb.append("?ssoToken=").append(getSsoToken());
		
		return sb.toString();
	}

	@Override
	public String getSubUrl() {
		return "/system/portal";
	}

}
