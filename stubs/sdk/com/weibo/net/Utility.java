// Stand-in for the outside microblog SDK: its HTTP helper. Written from the app's caller
// (EditProfileActivity.notifyFollowTTX, which calls openUrl on a worker thread).
package com.weibo.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utility {
    private static final int TIMEOUT_MS = 20000;

    /**
     * Calls the API at url with the parameters plus access_token, form-encoded: in the query for
     * GET, in the body for POST. Blocks; do not call it on the main thread.
     *
     * @return the response body
     * @throws WeiboException when there is no token (not signed in), on an I/O error, or when the
     *                        server answers with a non-2xx status
     */
    public static String openUrl(Context context, String url, String method,
            WeiboParameters params, String token) throws WeiboException {
        if (token == null || token.length() == 0) {
            throw new WeiboException("not signed in: no access token");
        }
        WeiboParameters all = new WeiboParameters();
        all.add("access_token", token);
        String query = (params == null ? "" : params.encode() + "&") + all.encode();
        boolean post = "POST".equalsIgnoreCase(method);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(post ? url : url + "?" + query)
                    .openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                byte[] body = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            String response = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                throw new WeiboException("HTTP " + status + ": " + response);
            }
            return response;
        } catch (IOException e) {
            throw new WeiboException("request to " + url + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
