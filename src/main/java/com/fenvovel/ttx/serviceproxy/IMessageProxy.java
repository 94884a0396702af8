/*
 * Builds a request that carries a message string for sending.
 */
package com.fenvovel.ttx.serviceproxy;

import com.fenvovel.ttx.network.request.ITNHttpRequest;

public interface IMessageProxy extends IServiceProxy {

    ITNHttpRequest createSendMessageRequest(String message);
}
