/*
 * Base for POST requests that can run with an anonymous token when no user token exists, first
 * scheduling a CreateAnonymousRequest if neither token is stored.
 */
package com.zenvetix.ttx.network;

import com.zenvetix.ttx.app.DeviceInfo;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.util.ContextManager;

public abstract class AnonymousHttpPostRequest extends HttpPostRequest {

	private static final long serialVersionUID = 711295428821253509L;

	@Override
    protected HttpRequest getDependentRequest() {
		// Returning the prerequisite makes NetworkTask run it first and store the anonymous token
		// before this request runs.
		if (ContextManager.getInstance().getSsoToken() == null && ContextManager.getInstance().getAnonymousSsoToken() == null) {
			return new CreateAnonymousRequest(DeviceInfo.getInstance());
		}
	    return null;
    }

	@Override
	protected String getSsoToken() {
		// The user token wins; the anonymous token is used only when no user token is stored, and
		// the result is URL-encoded.
		String token = ContextManager.getInstance().getSsoToken();
		if (token == null){
			token = ContextManager.getInstance().getAnonymousSsoToken();
		}
		return getEncodedParameter(token);
	}
	
	
}
