/*
 * Anonymous POST to /qq/appinfo whose body holds only what a fresh DefaultHttpParams produces,
 * with no fields added here.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpPostRequest;
import com.fenvovel.ttx.network.request.DefaultHttpParams;

public class TencentAppInfoRequest extends AnonymousHttpPostRequest{
    public TencentAppInfoRequest() {
        postData = new DefaultHttpParams().toParameterString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/qq/appinfo";
    }
}
