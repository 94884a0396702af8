package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class TransitRequest extends AnonymousHttpGetRequest {

    private long poiId;

    public TransitRequest(final long poiId) {
        super();
        this.poiId = poiId;
    }

    /**
     * poiId is sent as pid in decimal; there are no paging or location parameters.
     */
    @Override
    protected String getUrl() {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.getBaseUrl());
        sb.append("?pid=").append(this.poiId);
        sb.append("&ssoToken=").append(this.getSsoToken());
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        return "/poi/masstransit";
    }

}
