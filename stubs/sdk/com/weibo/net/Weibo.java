// Stand-in for the outside microblog SDK: the signed-in session. The sign-in itself is not part of
// the stand-in, so the token stays null unless set. Written from the app's caller
// (EditProfileActivity.notifyFollowTTX).
package com.weibo.net;

public class Weibo {
    private static final Weibo instance = new Weibo();

    private String accessToken;

    private Weibo() {
    }

    public static Weibo getInstance() {
        return instance;
    }

    /**
     * The OAuth access token of the signed-in user, or null when nobody has signed in.
     */
    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
