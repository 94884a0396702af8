/*
 * Collects request parameters as parallel name and value lists and turns them into a URL-encoded
 * "name=value&..." string. It appends the current ssoToken and, when any name starts with the
 * security prefix, an MD5 signature. GET requests put this string in the URL, while POST requests
 * send it as the body.
 */
package com.fenvovel.ttx.network.request;

import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.network.TNNetworkConfig;

import java.net.URLEncoder;
import java.util.ArrayList;

public class DefaultHttpParams implements ITNHttpParams {
    private java.util.List<String> keyList = new ArrayList<String>();
    private java.util.List<String> valueList = new ArrayList<String>();

    @Override
    public void addParams(String name, String value) {
        if (name != null && value != null) {
            keyList.add(name);
            valueList.add(value);
        }
    }

    @Override
    public void addParams(String name, java.util.List<String> paramValues) {
        // A null or empty list adds nothing; each value becomes its own pair under the same name,
        // so "tag" with ["a","b"] yields tag=a&tag=b.
        if (name != null && paramValues != null && paramValues.size() > 0) {
            for (String value : paramValues) {
                addParams(name, value);
            }
        }
    }

    @Override
    public String toParameterString() {
        StringBuffer buf = new StringBuffer();
        StringBuffer securityBuf = new StringBuffer();
        for (int i = 0; i < keyList.size(); i++) {
            String name = keyList.get(i);
            String value = valueList.get(i);
            appendValueToBuffer(buf, name, value);
            // The security buffer takes the raw, unencoded values of names starting with the
            // prefix, in insertion order; for ttxId=5, page=2, ttxName=a b it holds "5a b" while
            // buf reads ttxId=5&page=2&ttxName=a+b.
            if (name.startsWith(ITNHttpParams.SECURITY_PARAM_PREFIX)) {
                securityBuf.append(value);
            }
        }
        // Add token.
        String ssoToken = TNNetworkConfig.getInstance().getSsoToken();
        // The token is read from the config on every call, so the same params give a different
        // string once the token changes.
        if (ssoToken != null) {
            appendValueToBuffer(buf, ITNHttpParams.PARAM_KEY_SSOTOKEN, ssoToken);
        }
        // Add signature.
        if (securityBuf.length() > 0 && TNNetworkConfig.SIGNATURE_KEY != null) {
            // The signature is the MD5 of the collected values followed by the signing key, and is
            // appended last, after the token, which is not part of the signed text.
            String md5Hash = StringUtil.MD5(securityBuf.append(TNNetworkConfig.SIGNATURE_KEY).toString());
            appendValueToBuffer(buf, ITNHttpParams.PARAM_KEY_SIGNATURE, md5Hash);
        }

        return buf.toString();
    }

    public static final String getTokenParameters() {
        StringBuffer buffer = new StringBuffer();
        // When the token is null the encode call throws inside appendValueToBuffer and is caught
        // there, so this returns an empty string.
        appendValueToBuffer(buffer, PARAM_KEY_SSOTOKEN, TNNetworkConfig.getInstance().getSsoToken());
        return buffer.toString();
    }

    /**
     * Appends a param value to buf buffer
     * 
     * @param buf The output buffer
     * @param name The name of the param name/value pair.
     * @param value The value of the param name/value pair.
     */
    private static void appendValueToBuffer(StringBuffer buf, String name, String value) {
        String valueEncoded = null;
        // Any failure, including a null value, is caught and printed, and the whole pair is then
        // left out of the buffer.
        try {
            valueEncoded = URLEncoder.encode(value, "UTF-8");
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (valueEncoded != null) {
            // The separator goes only between pairs, so the first pair has no leading ampersand.
            if (buf.length() > 0) {
                buf.append("&");
            }
            buf.append(name).append("=").append(valueEncoded);
        }
    }

}
