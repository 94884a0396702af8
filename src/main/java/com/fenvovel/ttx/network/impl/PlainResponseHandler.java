/*
 * Collects a response body in memory and decodes it into a String with the charset name given to
 * the constructor, wrapping the text, a status message or an exception in a BaseHttpResponse for
 * DefaultHttpSender.
 */
package com.fenvovel.ttx.network.impl;

import com.fenvovel.ttx.network.NetworkErrorConstantsBase;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class PlainResponseHandler implements DefaultHttpSender.IResponseHandler {

    /**
     * Created lazily on the first chunk and never cleared, so every response passed to one
     * instance adds to the same buffer.
     */
    private ByteArrayOutputStream osStream;
    private String encoding;

    public PlainResponseHandler(String encoding) {
        super();
        this.encoding = encoding;
    }

    @Override
    public BaseHttpResponse networkError(int respCode, String serverMessage) {
        // The HTTP status code is dropped, so callers see only
        // TRANSICATION_ERROR_CODE_NETWORK_ERROR with the reason phrase as data.
        return new BaseHttpResponse(NetworkErrorConstantsBase.TRANSICATION_ERROR_CODE_NETWORK_ERROR, serverMessage);
    }

    @Override
    public BaseHttpResponse handleException(Exception ex) {
        return new BaseHttpResponse(ex);
    }

    @Override
    public void handlePartialData(byte[] partOfResponseData, int len) {
        if (osStream == null) {
            osStream = new ByteArrayOutputStream();
        }
        osStream.write(partOfResponseData, 0, len);
    }

    @Override
    public BaseHttpResponse handleResponseEnd() {
        BaseHttpResponse baseHttpResponse;
        try {
            // no partial data arrives for an empty response body
            String serverResponseText = osStream == null ? "" : osStream.toString(encoding);
            baseHttpResponse = new BaseHttpResponse(NetworkErrorConstantsBase.TRANSICATION_ERROR_CODE_SUCCED, serverResponseText);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            baseHttpResponse = new BaseHttpResponse(e);
        }
        return baseHttpResponse;
    }

}
