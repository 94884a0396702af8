/*
 * Reads the portal reply into a booking page URL and a web-view script string. isSuccess is set
 * only when a 200 body parses as a JSON map.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.Map;

public class SystemPortalResponse {

	private String url;
	private String jsCode;
	
	private boolean isSuccess = false;

	@SuppressWarnings("unchecked")
	public SystemPortalResponse(HttpResponse response) {
		if (response.getStatus() == 200) {
			try {
				Map<String, String> json = JsonSerializer.getInstance().fromJsonString(response.getResponseString(), Map.class);
				// A missing key leaves its field null while isSuccess still becomes true. A parse
				// failure is printed and leaves isSuccess false.
				if(json.containsKey("bookingPageUrl")) {
					url = json.get("bookingPageUrl");
				}
				if(json.containsKey("webviewScript")) {
					jsCode = json.get("webviewScript");
				}
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public String getUrl() {
		return url;
	}

	public String getJsCode() {
		return jsCode;
	}
	
}
