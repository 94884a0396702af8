/*
 * Builds a parameterless GET to the contact hash sync check endpoint, with the SSO token as its
 * only query field. The URL is getBaseUrl's result followed by ?ssoToken= and the token.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

/**
 * Process Get upload Contact hash request.
 * 
 */
public class IsSyncContactHashRequest extends HttpGetRequest
{

	public IsSyncContactHashRequest()
	{

	}

	@Override
	public String getSubUrl()
	{
		return "/relationship/isSyncContactHash";
	}

	@Override
	protected String getUrl()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("?ssoToken=").append(getSsoToken());
        return buffer.toString();
    }

}
