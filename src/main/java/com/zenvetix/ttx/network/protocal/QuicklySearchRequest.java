/*
 * Builds the GET URL for a quick point-of-interest search. The constructor stores city, keyword,
 * coordinates and count. getUrl later appends them as query parameters to getBaseUrl, ending with
 * the ssoToken, and getSubUrl names the endpoint path.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class QuicklySearchRequest extends HttpGetRequest
{

    private String ct;

    private String kw;

    private double lat;

    private double lon;

    private int cnt;

    public QuicklySearchRequest(String city, String keyword, double lat, double lon, int count) {
        this.ct = city;
        this.kw = keyword;
        this.lat = lat;
        this.lon = lon;
        this.cnt = count;
    }

    @Override
    protected String getUrl()
    {

        StringBuffer url = new StringBuffer();

        url.append(getBaseUrl());
        // A null city is still sent, as an empty ct value, so the parameter order stays fixed; kw
        // has no such null guard.
        url.append("?ct=").append(ct == null ? "" : getEncodedParameter(ct));
        url.append("&kw=").append(getEncodedParameter(kw));
        // Coordinates go through Double.toString without getEncodedParameter, e.g. 31.23 becomes
        // "31.23".
        url.append("&lat=").append(lat);
        url.append("&lon=").append(lon);
        url.append("&cnt=").append(cnt);
        url.append("&ssoToken=").append(getSsoToken());

        return url.toString();
    }

    @Override
    public String getSubUrl()
    {
        return "/poi/quicklySearch";
    }

}
