/*
 * Builds the POST request that sends a chat message to /im/send and reports the reply to the
 * callback kept for that request id. createSendMessageRequest tags the id with the sendMessage
 * suffix, and onRequestDone uses that suffix to recognise the reply, calls onTransactionFinish or
 * onTransactionError, and then drops the callback.
 */
package com.fenvovel.ttx.serviceproxy.im;

import com.fenvovel.ttx.network.impl.BaseHttpResponse;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.network.request.RestHttpPostRequest;
import com.fenvovel.ttx.serviceproxy.BaseServiceProxy;
import com.fenvovel.ttx.serviceproxy.IMessageProxy;
import com.fenvovel.ttx.serviceproxy.IServiceProxyCallback;

public class MessageProxy extends BaseServiceProxy implements IMessageProxy{

	private static String SERVIE_PROXY_SEND_MSG  = "sendMessage";
	
	public MessageProxy(String serviceName) {
		super(serviceName);
	}

	public ITNHttpRequest createSendMessageRequest(String msg) {
		String requestId = createRequestIdWithSuffix(SERVIE_PROXY_SEND_MSG);
		
		RestHttpPostRequest sendMsg = createDefaultPostRequest(getBaseUrl(),  "/im/send", requestId);
		
		sendMsg.getParams().addParams("message", msg);

		return sendMsg;
	}

	@Override
	public void onRequestDone(String requestId, Object responseData) {
		try{
			if (super.handleNetworFailed(requestId, (BaseHttpResponse) responseData))
				return;
			
			// Ids without the sendMessage suffix get no notification, but their callback is still
			// removed in finally.
			if(requestId.endsWith(SERVIE_PROXY_SEND_MSG)){
				IServiceProxyCallback callback = getCallback(requestId);
				if(((BaseHttpResponse)responseData).isSucced()){
					callback.onTransactionFinish(requestId);
				}
				else{
					// No error detail is passed, so only the request id tells the caller which
					// send failed.
					callback.onTransactionError(requestId, null);
				}
			}
		}finally{
            removeCallback(requestId);
		}
		
	}

}
