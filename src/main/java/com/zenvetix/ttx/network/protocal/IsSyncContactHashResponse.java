package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;

/**
 * Response for the contact hash sync check.
 * 
 */
public class IsSyncContactHashResponse extends BaseServerResponse
{

	/**
	 * Adds no fields. Everything it reads comes from BaseServerResponse.
	 */
	public IsSyncContactHashResponse(HttpResponse resposne)
	{
		super(resposne);
	}

}
