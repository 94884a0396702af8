/*
 * Anonymous POST whose body is the parameter string of a new DefaultHttpParams, with nothing added
 * here.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpPostRequest;
import com.fenvovel.ttx.network.request.DefaultHttpParams;

public class SinaAppInfoRequest extends AnonymousHttpPostRequest
{

    public SinaAppInfoRequest() {
        super();
        postData = new DefaultHttpParams().toParameterString().getBytes();
    }

    @Override
    public String getSubUrl()
    {
        return "/sina/appinfo";
    }
}
