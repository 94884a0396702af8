/*
 * Reads a sign-up reply twice: once into a raw HashMap, for userId and the status entry, and once
 * into an AccountBean. Parsing happens only on HTTP 200. Any exception is printed and swallowed,
 * so values parsed before the failure are kept and the rest stay null or 0.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.util.JsonUtil;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.HashMap;
import java.util.Map;

public class EmailRegisterResponse {
	Map mapper;
	AccountBean accountBean;
	long userId;
	public AccountBean getRegisterResponse() {
		return accountBean;
	}

	public EmailRegisterResponse(HttpResponse response) {
		if (response.getStatus() == 200) {
			try {
				mapper = JsonSerializer.getInstance().fromJsonString(response.getResponseString(), HashMap.class);
				accountBean = JsonSerializer
						.getInstance()
						.fromJsonString(response.getResponseString(),
								AccountBean.class);
				// The parser yields an Integer or, beyond the int range, a Long; either is read as long.
				userId = JsonUtil.getLong("userId", mapper, userId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public long getUserId() {
		return userId;
	}
	
	/**
	 * Returns null when no map was parsed; otherwise the status entry is cast to String.
	 */
	public String getMapStatus(){
		return mapper!=null?(String)mapper.get("status"):null;
	}
}
