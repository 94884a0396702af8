/*
 * Contract for the common proxy, which builds a feedback request and a device-information request;
 * as with the other proxies it only creates requests, which are then sent through sendRequest with
 * a callback.
 */
package com.fenvovel.ttx.serviceproxy;

import com.fenvovel.ttx.network.request.ITNHttpRequest;

public interface ICommonProxy extends IServiceProxy{
    /**
     * This interface is a callback to the common proxy, and it defines the method which callback to feedback proxy.
     * 
     */
    public interface ISendFeedbackCallback extends IServiceProxyCallback {
        /**
         * This method will call when send the feedback successfully.
         * 
         * @param requestId -
         *            the Id of the request.
         */
        public void onSendFeedbackSuccessfully(String requestId);
    }
    
    /**
     * This method will send the service request with the user's contact information and the message he has input.
     * 
     * @param name -
     *            the user's name.
     * @param content -
     *            the content user has input.
     * @param email -
     *            the user's email address.
     */
    public ITNHttpRequest sendFeedbackWithContentRequest(String name, String content, String email);

    /**
     * Takes no arguments, and no callback sub-interface is declared here for its result.
     */
    public ITNHttpRequest sendDeviceInfoRequest();
    
}
