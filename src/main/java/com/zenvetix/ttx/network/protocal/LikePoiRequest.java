/*
 * Builds the POST body that likes a point of interest: its id, a fixed push flag and the SSO
 * token. Like the coupon request, getBaseUrl points at APP_CLOUD_URL followed by this path.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

public class LikePoiRequest extends HttpPostRequest {
    
    public LikePoiRequest(long poiId) {
        StringBuffer sb = new StringBuffer();
        sb.append("id=").append(getEncodedParameter(""+poiId));
        // push is always sent as true; callers cannot change it.
        sb.append("&push=true");
        sb.append("&ssoToken=").append(getSsoToken());
        postData = sb.toString().getBytes();
    }
    
    @Override
    public String getSubUrl() {
        return "/favorite/likeFavPoi";
    }
    
    @Override
    public String getBaseUrl() {
        return APP_CLOUD_URL+getSubUrl();
    }
}
