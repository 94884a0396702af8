/*
 * Holds process-wide network settings as an eagerly created singleton, so every caller shares the
 * one token provider set through setSsoTokenProvider. Token lookups delegate to that provider and
 * give null while none is set.
 */
package com.fenvovel.ttx.network;

import com.fenvovel.ttx.framework.identity.ISsoTokenProvider;

public class TNNetworkConfig {

    private static TNNetworkConfig instance = new TNNetworkConfig();
    private ISsoTokenProvider ssoTokenProvider;
    public static String SIGNATURE_KEY;
    public static final String ENCODING = "UTF-8";

    private TNNetworkConfig() {
    }

    public static TNNetworkConfig getInstance() {
        return instance;
    }

    public void setSsoTokenProvider(ISsoTokenProvider ssoTokenProvider) {
        this.ssoTokenProvider = ssoTokenProvider;
    }

    /**
     * Prefers the provider's normal token and falls back to the anonymous one when the provider is
     * missing or returns null or an empty string, so the result can still be null.
     */
    public String getSsoToken() {
        String ssoToken = null;
        if (ssoTokenProvider != null) {
            ssoToken = ssoTokenProvider.getSsoToken();
        }
        if (ssoToken == null || "".equals(ssoToken)) {
            ssoToken = getAnonymousSsoToken();
        }
        return ssoToken;
    }

    public String getAnonymousSsoToken() {
        String ssoToken = null;
        if (ssoTokenProvider != null) {
            ssoToken = ssoTokenProvider.getAnonymousSsoToken();
        }
        return ssoToken;
    }

}
