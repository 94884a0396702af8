/*
 * Anonymous GET for the coin rules; the query string always carries the SSO token and carries a
 * city code only when one was given.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class CoinRulesRequest extends AnonymousHttpGetRequest {
    String cityCode;

    public CoinRulesRequest(String cityCode) {
        this.cityCode = cityCode;
    }

    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        // A null city gives "?ssoToken=<token>"; otherwise city comes first, as in
        // "?city=010&ssoToken=<token>", because only the first parameter may start with "?".
        if (this.cityCode == null)
            sb.append("?ssoToken=" + getSsoToken());
        else {
            sb.append("?city=" + this.cityCode);
            sb.append("&ssoToken=" + getSsoToken());
        }
        return sb.toString();
    }

    public String getSubUrl() {
        return "/bonus/coinsRules";
    }
}
