// Stand-in for the outside microblog SDK: the parameters of an API call. Written from the app's
// caller (EditProfileActivity.notifyFollowTTX).
package com.weibo.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Key/value pairs in the order they were added.
 */
public class WeiboParameters {
    private final List<String> keys = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    public void add(String key, String value) {
        keys.add(key);
        values.add(value);
    }

    /**
     * The pairs as an application/x-www-form-urlencoded string, e.g. "uid=1&name=a+b".
     */
    String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < keys.size(); i++) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(keys.get(i), "UTF-8")).append('=');
                String value = values.get(i);
                sb.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
