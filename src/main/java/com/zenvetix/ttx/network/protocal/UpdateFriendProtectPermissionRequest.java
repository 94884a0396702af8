/*
 * Builds an authenticated form POST that sets two protection flags for one friend. It keeps the
 * inputs for read-back through its getters.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

public class UpdateFriendProtectPermissionRequest extends HttpPostRequest {

    private long userId;
    /**
     * These fields feed only the getters below; the body is built from the constructor arguments.
     */
    private boolean isPrivateProtected;
    private boolean isSpamProtected;

    public UpdateFriendProtectPermissionRequest(final long userId, final boolean isPrivateProtected, final boolean isSpamProtected) {
        this.userId = userId;
        this.isPrivateProtected = isPrivateProtected;
        this.isSpamProtected = isSpamProtected;
        final StringBuffer buf = new StringBuffer();
        // Example: user 9 with private on and spam off gives the body
        // id=9&private=true&spam=false, since booleans append as true or false.
        buf.append("id=").append(userId);
        buf.append("&private=").append(isPrivateProtected);
        buf.append("&spam=").append(isSpamProtected);
        this.postData = buf.toString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/relationship/updateFriendProtect";
    }

    public boolean isPrivateProtected() {
        return isPrivateProtected;
    }

    public boolean isSpamprotected() {
        return isSpamProtected;
    }

    public long getUserId() {
        return userId;
    }

}
