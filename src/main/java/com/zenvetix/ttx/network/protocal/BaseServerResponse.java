/*
 * Generic reply wrapper. On HTTP 200 it parses the body as a JSON object, keeps the raw map and
 * pulls out the status string. The error code and message are read from that map on demand.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.IProtocol;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.HashMap;
import java.util.Map;

public class BaseServerResponse implements IProtocol.ServerResponseCode {
	public static final int RESPONSE_FAILED = 0;// 登录不成功,成功的情况由具体的response进行判断

	public static final int RESPONSE_SUCCED = 1;

	/**
	 * Starts as an empty map, so getErrorMessage returns null after a non-200 response.
	 */
	protected Map jsonRespMapper = new HashMap();

	protected boolean isSucced;

	protected String status;

	public BaseServerResponse(HttpResponse resposne) {
		isSucced = resposne.getStatus() == 200;
		if (isSucced) {
			String responseStr = resposne.getResponseString();
			jsonRespMapper = JsonSerializer.getInstance().fromJsonString(
					responseStr, Map.class);
			if (jsonRespMapper.containsKey("status")) {
				status = (String) jsonRespMapper.get("status");
			}
		}
	}

	public boolean isSucced() {
		return isSucced;
	}

	public int getErrorCode() {
		// A missing status maps to RESPONSE_FAILED (0). Otherwise the string is parsed, so "1"
		// gives 1.
		return status == null ? RESPONSE_FAILED : Integer.parseInt(status);
	}

	public String getStatus() {
		return status;
	}

	public String getErrorMessage() {
		return (String) jsonRespMapper.get("message");
	}
}
