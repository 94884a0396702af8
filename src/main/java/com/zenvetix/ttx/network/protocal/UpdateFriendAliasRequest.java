/*
 * Builds an authenticated form POST that sets or clears a friend's alias, with each value
 * URL-encoded.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

public class UpdateFriendAliasRequest extends HttpPostRequest {
    public UpdateFriendAliasRequest(final long id, final String alias) {
        final StringBuffer sb = new StringBuffer();
        sb.append("id=").append(getEncodedParameter("" + id));
        // A null or empty alias sends only the id, for example a body of just id=5.
        if (alias != null && alias.length() > 0) {
            sb.append("&alias=").append(getEncodedParameter(alias));
        }
        postData = sb.toString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/relationship/updateFriendAlias";
    }
}
