/*
 * Builds the sign-up POST body from whichever account fields are non-null, then adds the city from
 * CityManager's geo address when one is known. The five-argument constructor passes a null verify
 * code to the full constructor, so its body never has a verifyCode field. getUrl returns
 * getBaseUrl unchanged, so no query string or session token is added to the address.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.network.HttpPostRequest;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;

public class EmailRegisterRequest extends HttpPostRequest {

	public EmailRegisterRequest(String email, String phone, String password,
			String nickname, String deviceJson) {
		this(email, phone, password, null, nickname, deviceJson);
	}

	public EmailRegisterRequest(String email, String phone, String password, String verifyCode,
			String nickname, String deviceJson) {
		StringBuffer sb = new StringBuffer();

		// Email takes priority over phone: when both are given, only email is sent. Each later
		// field starts with '&', so email plus password gives email=<encoded>&pwd=<encoded>.
		if (email != null) {
			sb.append("email=");
			sb.append(getEncodedParameter(email));
		} else if (phone != null) {
			sb.append("phone=");
			sb.append(getEncodedParameter(phone));
		}
		if (password != null) {
			sb.append("&pwd=");
			sb.append(getEncodedParameter(password));
		}
		
		if (verifyCode != null) {
			sb.append("&verifyCode=");
			sb.append(getEncodedParameter(verifyCode));
		}

		if (deviceJson != null) {
			sb.append("&deviceJson=");
			sb.append(getEncodedParameter(deviceJson));
		}

		if (nickname != null) {
			sb.append("&nickname=");
			sb.append(getEncodedParameter(nickname));
		}
		// The city is read when the request is built. If there is no geo address, or the address
		// has no city, the city field is left out.
		CityInfo city = CityManager.getInstance().getGeoAddress();
		String cityStr = null;
		if (city != null) {
			cityStr = city.getCity();
		}
		if (cityStr != null) {
			sb.append("&city=").append(getEncodedParameter(cityStr));
		}
		postData = sb.toString().getBytes();
	}

	@Override
	public String getSubUrl() {
		return "/identity/signUp";
	}

	@Override
	protected String getUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseUrl());
		return sb.toString();
	}
}
