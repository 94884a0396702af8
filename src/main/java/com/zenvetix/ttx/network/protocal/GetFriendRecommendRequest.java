/*
 * Builds a GET for friend recommendations in one city. The query carries the encoded city, the
 * renew flag and the SSO token.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class GetFriendRecommendRequest extends HttpGetRequest {

    private String city;

    private boolean renew;

    public GetFriendRecommendRequest(String city, boolean renew) {
        this.city = city;
        this.renew = renew;
    }


    @Override
    protected String getUrl() {
        StringBuffer sd = new StringBuffer();
        sd.append(getBaseUrl());
        sd.append("?ct=").append(getEncodedParameter(city));
        // StringBuffer.append(boolean) writes the literal text true or false, so renew is sent
        // without encoding.
        sd.append("&renew=").append(renew);
        sd.append("&ssoToken=").append(getSsoToken());
        return sd.toString();
    }

    @Override
    public String getSubUrl() {
        return "/relationship/getFriendRecommend";
    }

}
