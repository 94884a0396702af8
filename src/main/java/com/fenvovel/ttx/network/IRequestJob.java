package com.fenvovel.ttx.network;

import com.fenvovel.ttx.network.request.ITNHttpRequest;

/**
 * The HTTP request job object. this object can be canceled and can send HTTP
 * request.
 *
 */
public interface IRequestJob {

    /**
     * cancel the http job request.
     */
    public void cancelJob();

    /**
     * return true is the job is canceled.
     *
     * @return a boolean, true is the job is canceled.
     */
    boolean isCanceled();

    /**
     * send the http request. The request status will be informed from the
     * listener.
     *
     * @param request  the request object.
     * @param listener The http request status notification listener.
     */
    void sendHttpRequest(ITNHttpRequest request, IRequestStatusListener listener);

}
