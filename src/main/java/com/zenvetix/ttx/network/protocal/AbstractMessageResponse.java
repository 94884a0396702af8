/*
 * Turns an HTTP response whose body is a JSON array into a list of MessageBean objects. Parsing
 * happens only when the status is 200.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractMessageResponse {

	/**
	 * Stays null unless the status was 200, so callers must check for null before iterating.
	 */
	private List<MessageBean> messages;

	public AbstractMessageResponse(HttpResponse httpResponse) {
		switch (httpResponse.getStatus()) {
		case 200:
			// The body is first read as a raw List of Maps, then each Map is converted to a
			// MessageBean one at a time, keeping the array order.
			List<Map> messageBeansJson = JsonSerializer.getInstance()
					.fromJsonString(httpResponse.getResponseString(),
							List.class);
			messages = new ArrayList<MessageBean>();

			for (int i = 0; i < messageBeansJson.size(); i++) {
				Map jsonMapper = messageBeansJson.get(i);
				MessageBean bean = JsonSerializer.getInstance().fromJsonMapper(
						jsonMapper, MessageBean.class);
				messages.add(bean);
			}
			break;
		default:
			break;
		}
	}

	public List<MessageBean> getMessages() {
		return messages;
	}

}
