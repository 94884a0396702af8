/*
 * Anonymous GET that resolves coordinates to the current city. It sends the latitude, the
 * longitude, a fixed st=true flag and the SSO token.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class CurrentCityRequest extends AnonymousHttpGetRequest
{

    double lat;
    double lon;

    public CurrentCityRequest(double lat, double lon)
    {
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    protected String getUrl()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        // String.valueOf gives Java's text form of the double, so 39.9 and 116.4 produce
        // "?lat=39.9&lon=116.4&st=true&ssoToken=<token>".
        sb.append("?lat=").append(String.valueOf(lat));
        sb.append("&lon=").append(String.valueOf(lon));
        sb.append("&st=").append("true");
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }

    public String getSubUrl()
    {
        return "/rgc/getCurrentCity";
    }
}
