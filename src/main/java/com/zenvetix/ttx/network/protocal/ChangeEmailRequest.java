/*
 * Builds a POST to /identity/changeEmail with the current password and the new email as encoded
 * form fields.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

public class ChangeEmailRequest extends HttpPostRequest {

	public ChangeEmailRequest(String password, String newEmail) {
		super();
		StringBuffer postParams = new StringBuffer();
		postParams.append("pwd=").append(getEncodedParameter(password));
		postParams.append("&email=").append(getEncodedParameter(newEmail));
		// The bytes use the platform default charset.
		this.postData = postParams.toString().getBytes();
	}

	@Override
	public String getSubUrl() {
		return "/identity/changeEmail";
	}

}
