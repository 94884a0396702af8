/*
 * Posts several poi ids in one form body, with the token first and then one ids field for each id,
 * to APP_CLOUD_URL plus this path.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

import java.util.ArrayList;

public class DislikePoiBatchRequest extends HttpPostRequest
{
    public DislikePoiBatchRequest(ArrayList<Long> ids)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("ssoToken=").append(getSsoToken());
        // Ids 2 and 6 give the body "ssoToken=<token>&ids=2&ids=6"; an empty list sends only the
        // token.
        for (Long id : ids)
        {
            sb.append("&ids=").append(id);
        }
        postData = sb.toString().getBytes();
    }

    public String getSubUrl()
    {
        return "/favorite/batchDislikeFavPoi";
    }

    @Override
    public String getBaseUrl()
    {
        return APP_CLOUD_URL + getSubUrl();

    }

}
