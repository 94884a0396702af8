/*
 * Lifecycle events shared by all proxy callbacks; each carries the request id so one callback
 * object can serve several requests.
 */
package com.fenvovel.ttx.serviceproxy;

public interface IServiceProxyCallback {

    void onProgressUpdate(String requestId, int percentage);

    void onTransactionStart(String requestId);

    void onTransactionFinish(String requestId);

    void onTransactionError(String requestId, IErrorMessage errorMessage);

    void onTransactionCancel(String requestId);

    void onNetworkError(String requestId, IErrorMessage message);
}
