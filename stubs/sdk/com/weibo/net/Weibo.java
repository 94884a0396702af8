// Stand-in for the outside microblog SDK: the signed-in session. Its sign-in has no microblog
// service behind it: it grants at once a token for the account named. Written from the app's
// callers (EditProfileActivity.notifyFollowTTX, and ThirdPartyAuthActivity, which signs in).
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

    /**
     * Signs the named microblog account in and keeps its token, which it returns.
     */
    public synchronized String authorize(String accountName) {
        accessToken = "token-of-" + accountName;
        return accessToken;
    }
}
