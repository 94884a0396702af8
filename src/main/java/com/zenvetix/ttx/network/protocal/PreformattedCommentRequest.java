/*
 * Builds the GET URL for "/resource/poi/preformatedComment" from a category and the session token.
 * The category is appended without getEncodedParameter, so a null category is written as "null".
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class PreformattedCommentRequest extends AnonymousHttpGetRequest {
    private String category;
    public PreformattedCommentRequest(String category) {
        super();
        this.category = category;
    }
    
    @Override
    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("?category=").append(category);
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }
    
    @Override
    public String getSubUrl() {
        return "/resource/poi/preformatedComment";
    }

}
