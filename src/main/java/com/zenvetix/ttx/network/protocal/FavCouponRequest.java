/*
 * GET for a user's favourite coupons. The given user id goes into the query as friendId, followed
 * by the session token, and the address is APP_CLOUD_URL plus the endpoint path.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class FavCouponRequest extends HttpGetRequest {
	long userId;

	public FavCouponRequest(long userId) {
		this.userId = userId;
	}

	@Override
	protected String getUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseUrl());
		sb.append("?friendId=").append(userId);
		sb.append("&ssoToken=").append(getSsoToken());
		return sb.toString();
	}

	@Override
	public String getSubUrl() {
		return "/favorite/queryAllFavCoupon";
	}

	@Override
	public String getBaseUrl() {
		return APP_CLOUD_URL + getSubUrl();
	}

}
