package com.fenvovel.ttx.network;

/**
 * HTTP request status listener interface. This listener listen the status
 * change for the HTTP request.
 *
 */
public interface IRequestStatusListener {

    /**
     * Callback when the request is canceled.
     *
     * @param requestId
     */
    void onCancel(String requestId);

    /**
     * Callback when the HTTP connection is started.
     *
     * @param requestID
     */
    void onConnectionStart(String requestID);

    /**
     * Callback on the request data is receiving.
     *
     * @param cursor the current downloaded the length.
     * @param totalLength
     */
    void onReceiveData(String requestID, long cursor, long totalLength);

    /**
     * Callback on the all response data is received and the system is trying to
     * parse the data.
     */
    void onProcessingData(String requestID);

    /**
     * Callback when the request process is done.
     *
     * @param tnResponse the request response data.
     */
    void onRequestDone(String requestID, Object tnResponse);

}
