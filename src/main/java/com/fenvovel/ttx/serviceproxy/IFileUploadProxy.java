/*
 * Contract for uploading an image, given as raw bytes, for a service type; its callback method
 * receives the result as a Map.
 */
package com.fenvovel.ttx.serviceproxy;

import com.fenvovel.ttx.network.request.ITNHttpRequest;

import java.util.Map;

public interface IFileUploadProxy extends IServiceProxy {
    /**
     * Here success is 0 and login failure is 1, the reverse of the values in ILoginProxy, so a
     * code has to be read against the proxy that produced it.
     */
    public static final int ERROR_CODE_SUCCED = 0;
    public static final int ERROR_CODE_LOGIN_FAIL = 1;

    /**
     * This method will create the service request to upload an image.
     * 
     * @param serviceType
     *            -the service type.
     * @param imageContent
     *            -imageContent user selected to upload.
     */
    public ITNHttpRequest uploadImage(String serviceType, byte[] imageContent);

    /**
     * This interface is a callback to the file upload proxy
     * 
     */
    public interface IFileUploadProxyCallback extends IServiceProxyCallback {

        /**
         * This method will call when user upload picture successfully
         * 
         * @param requestId -
         *            the Id of the request.
         */
        public void onUploadImageSuccessfully(String requestId, Map result);

    }
}
