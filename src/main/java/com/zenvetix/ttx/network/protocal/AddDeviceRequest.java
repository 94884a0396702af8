/*
 * Builds an anonymous POST to /device/add whose body carries a device JSON string under the
 * deviceJson parameter.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpPostRequest;
import com.fenvovel.ttx.network.request.DefaultHttpParams;

public class AddDeviceRequest extends AnonymousHttpPostRequest {
	
	public AddDeviceRequest(String deviceJson) {
		
		super();
		DefaultHttpParams httpParams = new DefaultHttpParams();
		httpParams.addParams("deviceJson", deviceJson);
		// The parameter string becomes bytes in the platform default charset.
		this.postData = httpParams.toParameterString().getBytes();
	    
	}

	@Override
	public String getSubUrl() {
		
		return "/device/add";
	}
	

	
}
