/*
 * Base for service proxies: it builds GET, POST and upload requests against a base URL, sends
 * them, and routes sender events back to the caller's callback. sendRequest stores the callback
 * under the request's id, then hands the request to a new DefaultHttpSender with this proxy as
 * status listener. Later events look the callback up by that id, and cancellation removes it.
 * Subclasses build requests with the create helpers and ids from createRequestIdWithSuffix, and
 * may override getResponseHandler.
 */
package com.fenvovel.ttx.serviceproxy;

import com.fenvovel.ttx.network.IRequestStatusListener;
import com.fenvovel.ttx.network.impl.BaseHttpResponse;
import com.fenvovel.ttx.network.impl.DefaultHttpSender;
import com.fenvovel.ttx.network.impl.PlainResponseHandler;
import com.fenvovel.ttx.network.request.FileUploadRequest;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.network.request.RestHttpGetRequest;
import com.fenvovel.ttx.network.request.RestHttpPostRequest;

import java.util.HashMap;

public abstract class BaseServiceProxy implements IServiceProxy, IRequestStatusListener {

    /**
     * Static, so one counter is shared by every proxy in the process.
     */
    private static long REQUEST_COUNT = 1;

    protected static final String createRequestIdWithSuffix(String requestSuffix) {
        // Incremented before use, so the first id is 2 followed by the suffix, e.g. "2login", then
        // "3login"; the number keeps ids distinct when the suffix repeats.
        REQUEST_COUNT++;
        return REQUEST_COUNT + requestSuffix;
    }

    protected static final RestHttpGetRequest createDefaultGetRequest(String baseUrl,
            String servletPath,
            String requestId) {

        RestHttpGetRequest request = new RestHttpGetRequest(
                getFullServletPath(baseUrl, servletPath),
                requestId);
        return request;
    }

    protected FileUploadRequest createFileUploadRequest(String baseUrl,
            String servletPath, String requestId) {

        FileUploadRequest request = new FileUploadRequest(
                getFullServletPath(baseUrl, servletPath),
                requestId);
        return request;
    }

    protected static final RestHttpPostRequest createDefaultPostRequest(String baseUrl,
            String servletPath, String requestId) {
        RestHttpPostRequest request = new RestHttpPostRequest(
                getFullServletPath(baseUrl, servletPath),
                requestId);
        return request;
    }

    /**
     * Plain concatenation with no separator added: "/api" and "/login" give "/api/login", while
     * "/api" and "login" give "/apilogin".
     */
    private static String getFullServletPath(String base, String path) {
        return base + path;
    }

    /**
     * Maps request ids to the callback waiting on them; sendRequest fills it, and cancelRequest
     * and onCancel empty it.
     */
    private HashMap<String/* requestId */, IServiceProxyCallback> requestIdMapToCallback;
    public static final String RESPONSE_KEY_SSOTOKEN = "ssoToken";
    public static final String RESPONSE_KEY_SIGNATURE = "signature";
    private String baseUrl;

    public BaseServiceProxy(String baseUrl) {
        this.requestIdMapToCallback = new HashMap<String, IServiceProxyCallback>();
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    protected final IServiceProxyCallback getCallback(String requestId) {
        return this.requestIdMapToCallback.get(requestId);
    }

    protected final IServiceProxyCallback removeCallback(String requestId) {
        // Returns the removed callback, or null if none was registered under the id.
        IServiceProxyCallback callback = this.requestIdMapToCallback.get(requestId);
        this.requestIdMapToCallback.remove(requestId);
        return callback;
    }

    @Override
    public final void sendRequest(ITNHttpRequest request, IServiceProxyCallback callback) {
        // Registering before sending means the callback is already present when the sender reports
        // start, progress or failure; sending another request with the same id replaces the
        // earlier callback.
        this.requestIdMapToCallback.put(request.getRequestId(), callback);
        // A fresh sender and a fresh response handler are created for each request.
        DefaultHttpSender sender = DefaultHttpSender.Create(this.getResponseHandler());
        sender.sendHttpRequest(request, this);
    }

    @Override
    public final void cancelRequest(String requestId) {
        // Removing first means that later events for this id find no callback and are ignored by
        // the listener methods below.
        IServiceProxyCallback callback = this.requestIdMapToCallback.remove(requestId);
        if (callback != null) {
            callback.onTransactionCancel(requestId);
        }
    }

    /**
     * Subclasses override this to change how responses are handled; the default is a
     * PlainResponseHandler given the UTF-8 charset name.
     */
    protected DefaultHttpSender.IResponseHandler getResponseHandler() {
        return new PlainResponseHandler("UTF-8");
    }

    /**
     * Returns true after reporting onNetworkError when the response is not successful, and false
     * otherwise; the callback stays registered either way.
     */
    protected boolean handleNetworFailed(String requestId, BaseHttpResponse baseHttpResponse) {
        IServiceProxyCallback proxyCallback = getCallback(requestId);
        boolean isHandled = false;
        if (!baseHttpResponse.isSucced()) {
            isHandled = true;
        }
        if (isHandled) {
            // Each listed error code gets its own message text and any other code gets "Unknown";
            // the code itself is passed through unchanged in the DefaultErrorMessage.
            switch (baseHttpResponse.getErrorCode()) {
            case 10051:
                proxyCallback.onNetworkError(requestId, new DefaultErrorMessage(baseHttpResponse.getErrorCode(), "Timeout error."));
                break;
            case 10052:
                proxyCallback.onNetworkError(requestId, new DefaultErrorMessage(baseHttpResponse.getErrorCode(), "Undefied network error. TODO:"));
                break;
            case 10004:
                proxyCallback.onNetworkError(requestId, new DefaultErrorMessage(baseHttpResponse.getErrorCode(), "Exception."));
                break;
            default:
                proxyCallback.onNetworkError(requestId, new DefaultErrorMessage(baseHttpResponse.getErrorCode(), "Unknown"));
            }
        }
        return isHandled;
    }

    /**
     * Static and null-checked, so subclasses can call it with a callback they removed or failed to
     * find.
     */
    protected static void reportError(String requestId, IServiceProxyCallback callback, int code, String message) {
        if (callback != null) {
            callback.onTransactionError(requestId, new DefaultErrorMessage(code, message));
        }
    }

    /**
     * Throws a checked Exception when no callback is registered for the id.
     */
    protected final void assertHasCallback(String requestId) throws Exception {
        if (this.getCallback(requestId) == null) {
            throw new Exception("Callback not found for reqeust, requestId = " + requestId);
        }
    }

    @Override
    public void onConnectionStart(String requestId) {
        IServiceProxyCallback proxyCallback = this.getCallback(requestId);
        if (proxyCallback != null) {
            proxyCallback.onTransactionStart(requestId);
        }
    }

    @Override
    public void onReceiveData(String requestId, long cursor, long total) {
        IServiceProxyCallback proxyCallback = this.getCallback(requestId);
        if (proxyCallback != null) {
            // Cursor over total, scaled to a percentage and truncated: a cursor of 512 with a
            // total of 2048 gives 25.0, reported as 25.
            float progress = (float) cursor / total * 100L;
            proxyCallback.onProgressUpdate(requestId, (int) progress);
        }
    }

    @Override
    public void onProcessingData(String requestId) {
        IServiceProxyCallback proxyCallback = this.getCallback(requestId);
        if (proxyCallback != null) {
            // Reports a fixed 100 at the processing stage.
            proxyCallback.onProgressUpdate(requestId, 100);
        }
    }

    @Override
    public void onCancel(String requestId) {
        // Unlike onConnectionStart and onReceiveData, this removes the callback, so no further
        // events reach it.
        IServiceProxyCallback proxyCallback = removeCallback(requestId);
        if (proxyCallback != null) {
            proxyCallback.onTransactionCancel(requestId);
        }
    }

}
