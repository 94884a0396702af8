/*
 * GET request whose parameters travel in the query string, with no body and no content type.
 */
package com.fenvovel.ttx.network.request;

public class RestHttpGetRequest extends RestHttpRequest {

    public RestHttpGetRequest(String baseUrl, String requestId) {
        super(new DefaultHttpParams(), baseUrl, requestId);
    }

    @Override
    public String getUrl() {
        // Built on every call, so it reflects parameters added after construction, the current
        // token and the signature; with page=2 and no token the result is baseUrl?page=2, and with
        // nothing to send it is baseUrl alone.
        String paramsForGet = this.getParams().toParameterString();
        if ((paramsForGet == null) || "".equals(paramsForGet.trim())) {
            return this.baseUrl;
        } else {
            return this.baseUrl + "?" + paramsForGet;
        }
    }

    @Override
    public byte[] getBytes() {
        return null;
    }

    @Override
    public String getContentType() {
        return null;
    }

}
