/*
 * Anonymous GET for the bonus introduction; only the ssoToken is added to the base URL.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class ScoreIntroduceRequest extends AnonymousHttpGetRequest
{

    @Override
    protected String getUrl()
    {

        StringBuffer url = new StringBuffer();

        url.append(getBaseUrl());
        url.append("?ssoToken=").append(getSsoToken());

        return url.toString();
    }

    @Override
    public String getSubUrl()
    {
        return "/bonus/introduce";
    }

}
