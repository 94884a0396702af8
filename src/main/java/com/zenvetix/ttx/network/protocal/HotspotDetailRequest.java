/*
 * Builds an anonymous GET for one hotspot's details, sending the numeric id unencoded plus the SSO
 * token. For example, id 1001 yields ?id=1001&ssoToken= followed by the token.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

/**
 * Request to get detail information of hotspot.
 *
 *
 */
public class HotspotDetailRequest extends AnonymousHttpGetRequest {

    private static final long serialVersionUID = 7667207535032952602L;
    
    private long id;

    /**
     * Default Constructor.
     * @param hotspotId The hotspot identify
     */
    public HotspotDetailRequest(long hotspotId) {
        this.id = hotspotId;
    }

    @Override
    protected String getUrl() {
        StringBuffer sb = new StringBuffer(getBaseUrl());
        sb.append("?id=").append(id);
        sb.append("&ssoToken=").append(getSsoToken());
       return sb.toString();
    }

    @Override
    public String getSubUrl() {
       return "/hotspot/detail";
    }

}
