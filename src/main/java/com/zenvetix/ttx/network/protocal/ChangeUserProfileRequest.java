/*
 * Builds an anonymous POST to /profile/edit. It serializes a profile, either a UserInfoBean or a
 * plain map, to JSON and sends it as the encoded userProfileJson field.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpPostRequest;
import com.zenvetix.ttx.network.HttpRequest;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.Map;

public class ChangeUserProfileRequest extends AnonymousHttpPostRequest {
	/**
	 * Returned from getDependentRequest. It stays null unless the two-argument constructor set it.
	 */
	private HttpRequest dependentRequest;

	public ChangeUserProfileRequest(UserInfoBean userInfoBean) {
		super();
		StringBuffer postParams = new StringBuffer();
		postParams.append("userProfileJson=").append(getEncodedParameter(JsonSerializer.getInstance().toJson(userInfoBean)));
		this.postData = postParams.toString().getBytes();
	}

	public ChangeUserProfileRequest(UserInfoBean userInfoBean, HttpRequest dependentRequest) {
		this(userInfoBean);
		this.dependentRequest = dependentRequest;
	}

	/**
	 * Builds the same body as the bean constructor but serializes it from a map, so only the keys
	 * present in the map are sent.
	 */
	public ChangeUserProfileRequest(Map userInfoMapper) {
		StringBuffer postParams = new StringBuffer();
		postParams.append("userProfileJson=").append(getEncodedParameter(JsonSerializer.getInstance().toJson(userInfoMapper)));
		this.postData = postParams.toString().getBytes();
	}

	@Override
	public String getSubUrl() {
		return "/profile/edit";
	}

	@Override
	protected HttpRequest getDependentRequest() {
		return dependentRequest;
	}

}
