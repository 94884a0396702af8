/*
 * Every proxy sends a built request with its callback and cancels by request id.
 */
package com.fenvovel.ttx.serviceproxy;

import com.fenvovel.ttx.network.request.ITNHttpRequest;

public interface IServiceProxy {
	void sendRequest(ITNHttpRequest request,IServiceProxyCallback iServiceProxyCallback);
	void cancelRequest(String requestId);
}
