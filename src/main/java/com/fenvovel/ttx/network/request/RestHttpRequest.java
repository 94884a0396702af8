/*
 * Shared base for the REST requests: it holds the parameters, headers, id and cache policy, while
 * subclasses decide how the parameters reach the server through getUrl, getBytes and
 * getContentType. Every request starts with an Accept-Encoding gzip header, and its content is
 * never streamed.
 */
package com.fenvovel.ttx.network.request;

import java.io.InputStream;

public abstract class RestHttpRequest implements ITNHttpRequest {
    private com.fenvovel.ttx.network.request.ITNHttpParams params;
    private com.fenvovel.ttx.network.request.ITNHttpHeaders headers;
    private String requestId;
    /**
     * Stays null until setCachePolicy is called.
     */
    private ICachePolicy cachePolicy;

    public RestHttpRequest(com.fenvovel.ttx.network.request.ITNHttpParams parameters, String baseUrl, String requestId){
        // A null parameters object is replaced by an empty DefaultHttpParams, so getParams never
        // returns null.
        if (parameters == null) {
            this.params = new DefaultHttpParams();
        } else {
            this.params = parameters;
        }
        this.headers = new DefaultHttpHeaders();
        this.headers.appendHeader("Accept-Encoding", "gzip");
        this.requestId = requestId;
        this.baseUrl = baseUrl;
    }
    
    public final com.fenvovel.ttx.network.request.ITNHttpParams getParams() {
        return params;
    }
    /**
     * Subclasses read this directly when they build the URL.
     */
    protected String baseUrl;

    @Override
    public final String getRequestId() {
        return requestId;
    }

    @Override
    public final InputStream getInputStream() {
        return null;
    }

    @Override
    public final boolean isStream() {
        return false;
    }

    @Override
    public final com.fenvovel.ttx.network.request.ITNHttpHeaders getHeaders() {
        return headers;
    }

    @Override
    public void setCachePolicy(ICachePolicy policy) {
        this.cachePolicy = policy;
        
    }

    @Override
    public ICachePolicy getCachePolicy() {
        return this.cachePolicy;
    }
}
