/*
 * Builds a POST body for binding a Sina account from an access token, an external id and an
 * expiry. The three values are added as named parameters to DefaultHttpParams, then serialized to
 * bytes.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;
import com.fenvovel.ttx.network.request.DefaultHttpParams;

public class SinaBindRequest extends HttpPostRequest
{

    public SinaBindRequest(String accountToken, String externalId, long tokenExpired) {
        DefaultHttpParams params = new DefaultHttpParams();
        // The accountToken argument goes out under the key accessToken, and tokenExpired is
        // converted to its decimal string.
        params.addParams("accessToken", accountToken);
        params.addParams("externalId", externalId);
        params.addParams("tokenExpired", tokenExpired + "");
        postData = params.toParameterString().getBytes();
    }

    @Override
    public String getSubUrl()
    {

        return "/sina/bind";
    }

}
