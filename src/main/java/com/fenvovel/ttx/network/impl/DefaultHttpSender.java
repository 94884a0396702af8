/*
 * Sends one HTTP request with the Apache client, streams the body into a pluggable
 * IResponseHandler, and reports progress to an IRequestStatusListener. A request with a content
 * type becomes a POST; any other request becomes a GET, which can be answered from UrlCacheManager
 * or stored there. sendHttpRequest runs the work on a new thread, while sendAsyncRequest runs it
 * on the caller's thread. The handler builds the BaseHttpResponse, and once cancelJob sets the
 * flag, later listener callbacks are skipped. Each send overwrites the request, listener and
 * cancel flag fields, so overlapping sends on one instance share that state.
 */
package com.fenvovel.ttx.network.impl;

import android.util.Log;

import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.framework.handset.HandsetUtil;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.network.IRequestJob;
import com.fenvovel.ttx.network.IRequestStatusListener;
import com.fenvovel.ttx.network.NetworkErrorConstantsBase;
import com.fenvovel.ttx.network.request.ITNHttpHeaders;
import com.fenvovel.ttx.network.request.ITNHttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Default HTTP sender class.
 *
 * 
 */
public final class DefaultHttpSender implements IRequestJob {

    /**
     * Reads happen in chunks of up to 20 KB, and each chunk causes one handlePartialData call and
     * one onReceiveData update.
     */
    public static final int READ_BUFFER_SIZE = 20 * 1024;

    /**
     * 20 seconds in milliseconds, applied after a cast to int to both the connect timeout and the
     * socket read timeout.
     */
    public static final long DEFAULT_TIMEOUT = 20 * 1000;

    private IResponseHandler respHandler;

    private IRequestStatusListener jobListener;

    private ITNHttpRequest requestToSend;

    /**
     * Set by cancelJob and reset by each send, and checked only between steps, so a cancel never
     * interrupts a blocking connect or read.
     */
    private boolean isCanceled;

    private long timeout = DEFAULT_TIMEOUT;

    /**
     * HTTP response handler. This interface is used to handle the HTTP request
     * result.
     *
     * 
     */
    public static interface IResponseHandler {

        /**
         * Called once per chunk read. The buffer array is reused across calls and len is its valid
         * byte count, so an implementation has to copy what it keeps.
         */
        void handlePartialData(byte[] partOfResponseData, int len);

        /**
         * Builds the result for any non-200 status other than 405 and 406, given the status code
         * and the reason phrase.
         */
        BaseHttpResponse networkError(int respCode, String serverResult);

        /**
         * Called after the whole body, downloaded or cached, has been passed in, to turn the
         * collected bytes into the final result.
         */
        BaseHttpResponse handleResponseEnd();

        /**
         * Wraps a protocol or I/O failure raised while executing the request or reading its body.
         */
        BaseHttpResponse handleException(Exception ex);

    }

    private DefaultHttpSender(IResponseHandler responseHandler) {
        this.respHandler = responseHandler;
    }

    /**
     * Static factory; the handler stays fixed for the life of the sender.
     */
    public static DefaultHttpSender Create(IResponseHandler responseHandler) {
        return new DefaultHttpSender(responseHandler);
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Takes effect on the next send, where the value is cast to int for the client parameters.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public void sendHttpRequest(ITNHttpRequest requestToSend, IRequestStatusListener jobListener) {
        // The fields are set before the thread starts so that doSend sees this request. The method
        // returns at once, and results arrive only through the listener.
        this.jobListener = jobListener;
        this.requestToSend = requestToSend;
        this.isCanceled = false;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                doSend();
            }
        };
        // Starts a new thread for each call, with no executor or join, so the caller cannot wait
        // for completion here.
        final Thread t = new Thread(run);
        t.start();
    }

    /**
     * Runs doSend on the calling thread, so this blocks for the whole transfer until the result is
     * delivered, the job is cancelled or the method returns early.
     */
    public void sendAsyncRequest(ITNHttpRequest requestToSend, IRequestStatusListener jobListener) {
        this.jobListener = jobListener;
        this.requestToSend = requestToSend;
        this.isCanceled = false;
        doSend();
    }

    private void doSend() {
        HttpUriRequest realRequest;
        boolean needToCacheResponse = false;
        // A non-null content type is the only switch to POST, and POST requests never read or
        // write the URL cache.
        if (requestToSend.getContentType() != null) {
            HttpPost postRequest = new HttpPost(requestToSend.getUrl());
            appendHeaders(postRequest, requestToSend);
            InputStream ins = requestToSend.getInputStream();
            byte[] content = requestToSend.getBytes();
            postRequest.addHeader("Content-Type", requestToSend.getContentType());
            try {
                // isStream picks the entity: a stream entity sized by ins.available(), or a byte
                // array entity.
                postRequest
                        .setEntity(requestToSend.isStream() ? new InputStreamEntity(ins, ins.available()) : new ByteArrayEntity(
                                content));
            } catch (IOException e) {
                // An IOException from available() is only printed, and the POST is then sent
                // without an entity.
                e.printStackTrace();
            }
            realRequest = postRequest;
        } else {
            realRequest = new HttpGet(requestToSend.getUrl());
            appendHeaders(realRequest, requestToSend);
            // Caching is opt-in through the request's cache policy, so a request without a policy
            // is never cached.
            if (requestToSend.getCachePolicy() != null
                    && requestToSend.getCachePolicy().cacheResponseForRequest()) {
                needToCacheResponse = true;
            } else {
                needToCacheResponse = false;
            }
            // With useHistoryData, a cached body is replayed through the handler as if it had been
            // downloaded, and the method returns with no network call and no onConnectionStart. On
            // a cache miss the GET goes ahead normally.
            if (requestToSend.getCachePolicy() != null 
                    && requestToSend.getCachePolicy().useHistoryData()) {
                byte[] content = UrlCacheManager.getInstance().get(requestToSend.getUrl());
                if (content != null) {
                    respHandler.handlePartialData(content, content.length);
                    BaseHttpResponse cachedResponse = respHandler.handleResponseEnd();
                    // Even when the job is cancelled, the handler has already consumed the cached
                    // bytes; only the listener call is skipped.
                    if (!this.isCanceled()) {
                        // give the data to the caller to retrieve the desired value.
                        jobListener.onRequestDone(requestToSend.getRequestId(), cachedResponse);
                    }
                    return;
                }
            }
        }

        // A new client is created on every call, so connections are not shared across requests.
        DefaultHttpClient client = new DefaultHttpClient();

        // Example: the default 20000 ms allows 20 s to connect and 20 s of silence between reads,
        // not 20 s for the whole transfer.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), (int) timeout);
        HttpConnectionParams.setSoTimeout(client.getParams(), (int) timeout);
        // handle the network wap proxy setting. if wap is on and wifi is not on, we use the wap proxy for
        // 3g network.
        if (HandsetUtil.getInstance().isWapConnection() && !HandsetUtil.getInstance().isWiFiConnected()) {
            String proxyHostAndPort = HandsetUtil.getInstance().getWapProxy();
            String[] proxyParams = HandsetUtil.parseHostAndPort(proxyHostAndPort);
            // parseHostAndPort has to yield exactly a host and a port; anything else logs an
            // error, and the request connects without a proxy.
            if (proxyParams == null || proxyParams.length != 2) {
                Log.e("TTX", "wap proxy setting is wrong.");
            } else {
                // Integer.parseInt throws NumberFormatException for a non-numeric port, and
                // neither catch block below covers this line.
                HttpHost proxy = new HttpHost(proxyParams[0], Integer.parseInt(proxyParams[1]));
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                Log.d("TTX", "connecting using proxy" + proxyHostAndPort);
            }
        }

        BaseHttpResponse tnResponse = null;
        // A cancel that arrives before this point skips the network call entirely, and no
        // onRequestDone follows.
        if (!this.isCanceled()) {
            jobListener.onConnectionStart(requestToSend.getRequestId());
            try {
                HttpResponse httpResponse = client.execute(realRequest);

                int responseCode = httpResponse.getStatusLine().getStatusCode();
                String message = httpResponse.getStatusLine().getReasonPhrase();

                // Only 200 reads the body. 405 and 406 end with onCancel and a notification, and
                // every other status goes to networkError.
                switch (responseCode) {
                    case NetworkErrorConstantsBase.RESPONSE_CODE_OK:
                        HttpEntity entity = httpResponse.getEntity();
                        // A 200 response without an entity leaves tnResponse null, and
                        // onRequestDone is then called with null.
                        if (entity != null) {
                            InputStream instream = entity.getContent();
                            // Only the first Content-Encoding header is checked,
                            // case-insensitively, for gzip. The stream is decompressed before
                            // bytes reach the handler or the cache, so cached data is stored
                            // uncompressed.
                            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                            if (contentEncoding != null
                                    && contentEncoding.getValue().toLowerCase().contains("gzip")) {
                                instream = new GZIPInputStream(instream);
                            }
                            long cursor = 0;
                            // getContentLength is -1 when the length is unknown and is the
                            // compressed size for gzip bodies. For example, a 5000-byte gzip body
                            // that inflates to 20000 bytes ends with cursor 20000 against totalLen
                            // 5000.
                            long totalLen = entity.getContentLength();
                            if (!this.isCanceled()) {
                                // The first progress update always reports cursor 0.
                                jobListener.onReceiveData(requestToSend.getRequestId(), cursor, totalLen);
                                ByteArrayOutputStream cacheOs = null;
                                if (needToCacheResponse) {
                                    cacheOs = new ByteArrayOutputStream();
                                }
                                byte[] buffer = new byte[READ_BUFFER_SIZE];
                                int count = instream.read(buffer);
                                // read returns -1 at end of stream, and a return of 0 would also
                                // end the loop. For a 51200-byte body read in full 20480-byte
                                // chunks, the listener sees 0, 20480, 40960 and then 51200.
                                while (count > 0) {
                                    respHandler.handlePartialData(buffer, count);
                                    if (cacheOs != null) {
                                        cacheOs.write(buffer, 0, count);
                                    }
                                    // notify current status.
                                    cursor += count;
                                    // A cancel during the download returns at once: the partial
                                    // cache copy is dropped and handleResponseEnd is never called.
                                    if (this.isCanceled()) {
                                        return;
                                    }
                                    jobListener.onReceiveData(requestToSend.getRequestId(), cursor, totalLen);
                                    count = instream.read(buffer);
                                }
                                // The body is cached only after it has been read to the end and
                                // before the final cancel check, so a cancel arriving at this
                                // stage still stores it.
                                if (cacheOs != null) {
                                    UrlCacheManager.getInstance().put(requestToSend.getUrl(), cacheOs.toByteArray());
                                    cacheOs.close();
                                }
                                if (!this.isCanceled()) {
                                    jobListener.onProcessingData(requestToSend.getRequestId());
                                    // process the final result.
                                    tnResponse = respHandler.handleResponseEnd();
                                    instream.close();
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                        break;
                    case NetworkErrorConstantsBase.RESPONSE_CODE_INVALID_TOKEN:
                    case NetworkErrorConstantsBase.RESPONSE_CODE_TOKEN_EXPIRE:
                        // when an invalid or expired token is returned, notify the app.
                        jobListener.onCancel(requestToSend.getRequestId());// cancel the request
                        // Posts ttx.notification.badToken with no payload. The listener gets
                        // onCancel instead of onRequestDone, although the job's cancel flag stays
                        // false.
                        TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.badToken", null);
                        return; // don't do anything after this.
                    default:
                        // Receives the status code and its reason phrase, for example 500 with the
                        // server's reason text.
                        tnResponse = respHandler.networkError(responseCode, message);
                }
            } catch (ClientProtocolException e) {
                // On a protocol or I/O failure the connection manager is shut down, and the
                // handler's exception result is still delivered through onRequestDone.
                client.getConnectionManager().shutdown();
                tnResponse = respHandler.handleException(e);
                e.printStackTrace();
            } catch (IOException e) {
                client.getConnectionManager().shutdown();
                tnResponse = respHandler.handleException(e);
                e.printStackTrace();
            }
            // This is the single delivery point for successful results, network-error results,
            // exception results and null 200 results, and it is skipped if the job was cancelled
            // in the meantime.
            if (!this.isCanceled()) {
                jobListener.onRequestDone(requestToSend.getRequestId(), tnResponse);
            }
        }
    }

    /**
     * Copies every header name and value from the request's ITNHttpHeaders; a null header set or
     * name list adds nothing. addHeader appends, so a repeated name becomes a repeated header.
     */
    private void appendHeaders(HttpUriRequest realRequest, ITNHttpRequest tnRequest) {
        // set header for the real request with the tnRequest.
        ITNHttpHeaders headers = tnRequest.getHeaders();
        if (headers != null && headers.getHeaderNames() != null) {
            List<String> headerNames = headers.getHeaderNames();
            for (String name : headerNames) {
                realRequest.addHeader(name, headers.getHeaderValue(name));
            }
        }
    }

    @Override
    public void cancelJob() {
        // Requires a prior send, since it reads the listener and request stored by that send. The
        // listener is told straight away, while the running transfer stops only at its next cancel
        // check.
        this.isCanceled = true;
        jobListener.onCancel(requestToSend.getRequestId());
    }

    @Override
    public boolean isCanceled() {
        return isCanceled;
    }
}
