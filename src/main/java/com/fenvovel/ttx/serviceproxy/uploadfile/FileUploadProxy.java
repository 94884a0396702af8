/*
 * Builds image upload requests and turns their finished responses into callback events.
 * uploadImage tags each request id with the upload suffix, and onRequestDone later uses that
 * suffix to route the response to handleUploadImageFinished, unless handleNetworFailed returns
 * true. The response body is parsed as JSON, and its status field decides between the success and
 * error callbacks. Whatever the outcome, the callback registered for the request id is removed
 * once handling ends.
 */
package com.fenvovel.ttx.serviceproxy.uploadfile;

import com.fenvovel.ttx.network.impl.BaseHttpResponse;
import com.fenvovel.ttx.network.request.FileUploadRequest;
import com.fenvovel.ttx.serviceproxy.BaseServiceProxy;
import com.fenvovel.ttx.serviceproxy.DefaultErrorMessage;
import com.fenvovel.ttx.serviceproxy.IFileUploadProxy;
import com.fenvovel.ttx.serviceproxy.IServiceProxyCallback;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.HashMap;
import java.util.Map;

public class FileUploadProxy extends BaseServiceProxy implements
        IFileUploadProxy {

    /**
     * Suffix appended to upload request ids, which onRequestDone matches responses against.
     */
    private static final String SERVICE_TYPE_UPLOAD_IMAGE = "uploadImg";

    public FileUploadProxy(String baseUrl) {
        super(baseUrl);
    }

    @Override
    public void onRequestDone(String requestId, Object o) {
        try {
            if (!handleNetworFailed(requestId, (BaseHttpResponse) o)) {
                if (requestId.endsWith(SERVICE_TYPE_UPLOAD_IMAGE)) {
                    handleUploadImageFinished(requestId, getCallback(requestId),
                            (BaseHttpResponse) o);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            reportError(requestId, getCallback(requestId), -1, String.valueOf(ex.getMessage()));
        } finally {
            // Runs after every path, so the callback is always fetched before it is dropped.
            removeCallback(requestId);
        }
    }

    private void handleUploadImageFinished(String requestId,
            IServiceProxyCallback callback, BaseHttpResponse response) {
        Map mapper = JsonSerializer
                .getInstance().fromJsonString(
                        (String) response.getResponseData(), HashMap.class);
        String status = (String) mapper.get("status");
        if ("1".equals(status)) {
            // Callbacks without the upload-specific interface learn only that the transaction
            // finished, not the parsed fields.
            if (callback instanceof IFileUploadProxy.IFileUploadProxyCallback) {
                ((IFileUploadProxy.IFileUploadProxyCallback) callback)
                        .onUploadImageSuccessfully(requestId, mapper);
            } else {
                callback.onTransactionFinish(requestId);
            }
        } else {
            // A null or non-numeric status makes Integer.valueOf throw, which onRequestDone
            // catches and reports as error -1.
            callback.onTransactionError(requestId, new DefaultErrorMessage(
                    Integer.valueOf(status), ""));
        }
    }

    @Override
    public FileUploadRequest uploadImage(String imageId, byte[] imageContent) {
        String requestId = this.createRequestIdWithSuffix(SERVICE_TYPE_UPLOAD_IMAGE);
        FileUploadRequest uploadImage = createFileUploadRequest(
                getBaseUrl(), "/photo/upload", requestId);
        uploadImage.setImageContent(imageContent);
        uploadImage.getParams().addParams("pid", imageId);
        return uploadImage;
    }
}
