/*
 * Parses the body of an HTTP 200 reply into a generic HashMap of JSON fields and exposes it
 * untyped. For any other status the map is never assigned, so getResponse returns null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * FileUploadResponse.
 */
public class FileUploadResponse {

    private Map mapper;

    public FileUploadResponse(HttpResponse httpResponse) {
        if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK) {
            mapper = JsonSerializer.getInstance().fromJsonString(
                    httpResponse.getResponseString(), HashMap.class);
        }
    }

    public Map getResponse() {
        return mapper;
    }
}
