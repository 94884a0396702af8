/*
 * Builds a POST that marks one point of interest as disliked. The constructor puts the encoded id
 * and the session token into a form body, and the address is APP_CLOUD_URL followed by the
 * endpoint path.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

public class DislikePoiRequest extends HttpPostRequest {
	public DislikePoiRequest(long dislikePoiId) {
		StringBuffer sb = new StringBuffer();
		sb.append("id=");
		sb.append(getEncodedParameter("" + dislikePoiId));
		sb.append("&ssoToken=").append(getSsoToken());
		postData = sb.toString().getBytes();
	}

	@Override
	public String getSubUrl() {
		return "/favorite/dislikeFavPoi";
	}

	@Override
	public String getBaseUrl() {
		return APP_CLOUD_URL + getSubUrl();
	}

}
