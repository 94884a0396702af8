/*
 * Builds a POST to /identity/changePassword with the old and new passwords as the encoded form
 * fields oldPwd and newPwd.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

public class ChangePasswordRequest extends HttpPostRequest {

	public ChangePasswordRequest(String oldPassword, String newPassword) {
		super();
		StringBuffer postParams = new StringBuffer();
		postParams.append("oldPwd=").append(getEncodedParameter(oldPassword));
		postParams.append("&newPwd=").append(getEncodedParameter(newPassword));
		// The bytes use the platform default charset.
		this.postData = postParams.toString().getBytes();
	}

	@Override
	public String getSubUrl() {
		return "/identity/changePassword";
	}
}
