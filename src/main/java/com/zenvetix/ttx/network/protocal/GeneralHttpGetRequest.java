/*
 * Issues a GET to a caller-supplied absolute URL, because getUrl is overridden to return it
 * unchanged instead of building from the base URL.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class GeneralHttpGetRequest extends HttpGetRequest {

    String url;

    public GeneralHttpGetRequest(String url) {
        this.url = url ;
    }

    @Override
    public String getSubUrl() {
        return null;
    }

    @Override
    protected String getUrl() {
        return url;
    }
}
