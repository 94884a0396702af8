/*
 * Builds an anonymous GET for a single topic. For id 42 it yields the base URL plus
 * ?id=42&ssoToken=….
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class TopicGetByIdRequest extends AnonymousHttpGetRequest {

    private long id;

    public TopicGetByIdRequest(final long id) {
        super();
        this.id = id;
    }

    @Override
    public String getSubUrl() {
        return "/topic/get";
    }

    @Override
    protected String getUrl() {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.getBaseUrl());
        sb.append("?id=").append(this.id);
        sb.append("&ssoToken=").append(this.getSsoToken());
        return sb.toString();
    }

}
