/*
 * Builds an anonymous POST to /identity/checkVerifyCode. It sends a credential id, its type and a
 * verification code as form fields, with the ssoToken value in the URL.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpPostRequest;

public class CheckVerifyCodeRequest extends AnonymousHttpPostRequest {
	
	public static int TYPE_EMAIL = 0;
	
	public static int TYPE_PHONE = 3;
	
	public CheckVerifyCodeRequest(String credentialId, int type, String verifyCode) {
		super();
		StringBuffer postParams = new StringBuffer();
		postParams.append("credentialId=").append(getEncodedParameter(credentialId));
		// The int is turned into a string before encoding, so TYPE_PHONE sends 3 as the type
		// value.
		postParams.append("&type=").append(getEncodedParameter(""+type));
		postParams.append("&verifyCode=").append(getEncodedParameter(verifyCode));
		this.postData = postParams.toString().getBytes();
	}

	@Override
	public String getSubUrl() {
		return "/identity/checkVerifyCode";
	}
	
	protected String getUrl() {
		StringBuffer sf = new StringBuffer();
		sf.append(getBaseUrl());
		sf.append("?ssoToken=").append(getSsoToken());
		return sf.toString();
	}
}
