/*
 * Builds an anonymous POST for a profile by user id. The encoded id goes both in the form body and
 * in the query string alongside the session token.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpPostRequest;

public class UserProfileRequest extends AnonymousHttpPostRequest {
    Long userId;

    public UserProfileRequest(final Long userId) {
        this.userId = userId;
        // Sets the base class's cache policy field to 2. Its meaning is defined by the base
        // request.
        this.cachePolicy = 2;
        final String encodedUserId = getEncodedParameter("" + userId);
        final StringBuffer sb = new StringBuffer();
        sb.append("userIds=").append(encodedUserId);
        this.postData = sb.toString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/profile/getByUserId";
    }

    @Override
    protected String getUrl() {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.getBaseUrl());
        sb.append("?ssoToken=").append(this.getSsoToken());
        // The id is encoded the same way as in the body, so both carry an identical userIds value.
        final String encodedUserId = getEncodedParameter("" + userId);
        sb.append("&userIds=").append(encodedUserId);
        return sb.toString();
    }

}
