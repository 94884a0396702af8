/*
 * Builds the GET URL for "/poi/refreshFeed" from a POI id, feed id and count. It sends pid, pos,
 * cnt and ssoToken in that order, and only pos is passed through getEncodedParameter. Its query
 * matches the one sent to "/poi/loadFeed"; only the sub-URL differs.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class PoiFeedRefreshRequest extends AnonymousHttpGetRequest {
    
    private long poiId;
    
    private long feedId;
    
    private int count;
    
    public PoiFeedRefreshRequest(long poiId, long feedId, int count) {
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
        sb.append("&pos=").append(getEncodedParameter("" + feedId));
        sb.append("&cnt=").append(count);
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        return "/poi/refreshFeed";
    }

}
