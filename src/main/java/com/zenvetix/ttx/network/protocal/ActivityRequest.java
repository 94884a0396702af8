/*
 * Builds a GET request to /message/getMsg that fetches one message by its string id, sent as msgId
 * together with the ssoToken value.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class ActivityRequest extends HttpGetRequest {
	String id;

	public ActivityRequest(String id) {
		super();
		this.id = id;
	}

	protected String getUrl() {
		StringBuffer requestStr = new StringBuffer();
		requestStr.append(getBaseUrl()).append("?");
		requestStr.append("msgId=").append(id);
		requestStr.append("&ssoToken=").append(getSsoToken());
		return requestStr.toString();
	}

	@Override
	public String getSubUrl() {
		return "/message/getMsg";
	}

}
