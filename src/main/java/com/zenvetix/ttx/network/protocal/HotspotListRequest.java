/*
 * Builds an anonymous, paged GET for a city's hotspot list. It also supplies a cache key built
 * from the same three inputs, so equal requests give equal keys.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

/**
 * The request to get fine hotspot list .
 *
 *
 */
public class HotspotListRequest extends AnonymousHttpGetRequest {

    private static final long serialVersionUID = 4032588326440133310L;
    
    private String city;
    private int from;
    private int count;

    public HotspotListRequest(String cityName, int from, int count) {
        city = cityName;
        this.from = from;
        this.count = count;
    }

    @Override
    public String getCacheKey()
    {
        // The key leaves out the SSO token and base URL, and the city goes in unencoded, unlike in
        // getUrl. For example, city Shanghai, from 0 and count 20 give
        // /hotspot/list/Shanghai/0/20.
        return "/hotspot/list/"+city+"/"+from+"/"+count;
    }

    @Override
    protected String getUrl() {
        StringBuffer stringBuffer = new StringBuffer(getBaseUrl());
        stringBuffer.append("?city=").append(getEncodedParameter(city));
        stringBuffer.append("&from=").append(from);
        stringBuffer.append("&count=").append(count);
        stringBuffer.append("&ssoToken=").append(getSsoToken());
        return stringBuffer.toString();
    }

    @Override
    public String getSubUrl() {
        return "/hotspot/list";
    }

}
