/*
 * Builds the GET URL for "/poi/loadFeed", sending the POI id as pid, the feed id as pos, the count
 * as cnt, and the session token. Only the pos value goes through getEncodedParameter; pid and cnt
 * are appended as plain numbers.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class PoiFeedLoadRequest extends AnonymousHttpGetRequest {
    
    private long poiId;
    
    private long feedId;
    
    private int count;
    
    public PoiFeedLoadRequest(long poiId, long feedId, int count) {
        super();
        this.poiId = poiId;
        this.feedId = feedId;
        this.count = count;
    }

    @Override
    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("?pid=").append(poiId);
        // feedId is made a string by concatenation with "" before encoding, so 42 becomes "42".
        sb.append("&pos=").append(getEncodedParameter("" + feedId));
        sb.append("&cnt=").append(count);
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }
    
    @Override
    public String getSubUrl() {
        return "/poi/loadFeed";
    }
    
}
