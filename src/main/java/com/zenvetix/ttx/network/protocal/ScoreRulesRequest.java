/*
 * GET for bonus score rules with an optional city filter. getUrl puts a city parameter before the
 * ssoToken only when a city code was given.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class ScoreRulesRequest extends AnonymousHttpGetRequest
{

    String city;

    public ScoreRulesRequest(String cityCode) {
        super();
        city = cityCode;
    }

    @Override
    protected String getUrl()
    {

        StringBuffer url = new StringBuffer();

        url.append(getBaseUrl());
        // A null code makes ssoToken the first query parameter. Otherwise the city code is
        // appended as given, without getEncodedParameter, and ssoToken follows with "&".
        if (city == null) {
            url.append("?ssoToken=").append(getSsoToken());
        } else {
            url.append("?city=").append(city);
            url.append("&ssoToken=").append(getSsoToken());
        }

        return url.toString();
    }

    @Override
    public String getSubUrl()
    {
        return "/bonus/scoreRules";
    }

}
