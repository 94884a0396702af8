/*
 * Builds POST requests for device registration and feedback and handles their replies. Each
 * builder tags its request id with a service-type suffix. onRequestDone later uses that suffix to
 * pick the handler, once handleNetworFailed has had a chance to consume the reply. Feedback
 * replies are parsed as JSON, and a status of "1" counts as success.
 */
package com.fenvovel.ttx.serviceproxy.common;

import com.fenvovel.ttx.network.impl.BaseHttpResponse;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.network.request.RestHttpPostRequest;
import com.fenvovel.ttx.serviceproxy.BaseServiceProxy;
import com.fenvovel.ttx.serviceproxy.DefaultErrorMessage;
import com.fenvovel.ttx.serviceproxy.ICommonProxy;
import com.fenvovel.ttx.serviceproxy.IServiceProxyCallback;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.HashMap;
import java.util.Map;

public class CommonProxy extends BaseServiceProxy implements ICommonProxy {

    private final static String SERVICE_TYPE_FEEDBACK = "feedback";

    private final static String SERVICE_TYPE_DEVICE_INFO = "deviceinfo";

    public CommonProxy(String mBaseUrl) {
        super(mBaseUrl);
    }

    /**
     * Replies are routed by the suffix the request id was created with, so each SERVICE_TYPE value
     * must be unique and must not end another. Exceptions are printed and reported to the callback
     * as an error, and the finally block always drops the callback.
     */
    @Override
    public void onRequestDone(String requestId, Object returnObject) {
        try {
            // When handleNetworFailed returns true, the reply is not parsed further. A
            // returnObject that is not a BaseHttpResponse throws ClassCastException and lands in
            // the catch.
            if (!handleNetworFailed(requestId, (BaseHttpResponse) returnObject)) {
                if (requestId.endsWith(SERVICE_TYPE_FEEDBACK)) {
                    handleFeedbackFinished(requestId, getCallback(requestId),
                            (BaseHttpResponse) returnObject);
                } else if (requestId.endsWith(SERVICE_TYPE_DEVICE_INFO)) {
                    handleDeviceInfoFinished(requestId, getCallback(requestId),
                            (BaseHttpResponse) returnObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null on.
            reportError(requestId, getCallback(requestId), -1, String.valueOf(e.getMessage()));
        } finally {
            removeCallback(requestId);
        }
    }

    private void handleDeviceInfoFinished(String requestId, IServiceProxyCallback callback,
            BaseHttpResponse returnObject) {

    }

    private void handleFeedbackFinished(String requestId, IServiceProxyCallback callback,
            BaseHttpResponse returnObject) {
        // Reads the body as JSON into a HashMap and takes its status entry. The cast to String
        // throws if the parsed status value is not a String, and onRequestDone then reports it as
        // an error.
        String status = (String) ((Map) JsonSerializer.getInstance().fromJsonString(
                (String) returnObject.getResponseData(), HashMap.class)).get("status");
        // Comparing from the literal side means a missing status reaches the else branch instead
        // of throwing here.
        if ("1".equals(status)) {
            // Callbacks implementing ISendFeedbackCallback get the specific success event; any
            // other callback only gets onTransactionFinish.
            if (callback instanceof ISendFeedbackCallback) {
                ((ISendFeedbackCallback) callback).onSendFeedbackSuccessfully(requestId);
            } else {
                callback.onTransactionFinish(requestId);
            }
        } else {
            // Any other status is passed on as the error code. A missing or non-numeric status
            // throws NumberFormatException, which onRequestDone reports as an error.
            callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status),
                    ""));
        }
    }

    @Override
    public ITNHttpRequest sendDeviceInfoRequest() {
        // Only builds and returns the request; nothing in this method sends it.
        String requestID = createRequestIdWithSuffix(SERVICE_TYPE_DEVICE_INFO);
        RestHttpPostRequest request = createDefaultPostRequest(getBaseUrl(),
                "/device/add", requestID);
        return request;
    }

    @Override
    public ITNHttpRequest sendFeedbackWithContentRequest(String content, String type, String phone) {
        String requestId = createRequestIdWithSuffix(SERVICE_TYPE_FEEDBACK);
        RestHttpPostRequest request = createDefaultPostRequest(getBaseUrl(),
                "/feedback/send", requestId);
        request.getParams().addParams("content", content);
        request.getParams().addParams("type", type);
        // The phone argument goes out under the parameter name contact.
        request.getParams().addParams("contact", phone);
        return request;
    }

}
