// Stand-in for the outside microblog SDK: the checked exception of its calls. Written from the
// app's caller (EditProfileActivity.notifyFollowTTX catches it around Utility.openUrl).
package com.weibo.net;

public class WeiboException extends Exception {
    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }

    public WeiboException(String message, Throwable cause) {
        super(message, cause);
    }
}
