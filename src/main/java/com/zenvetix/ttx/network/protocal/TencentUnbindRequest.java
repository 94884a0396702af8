/*
 * Builds an authenticated POST that unbinds the external account, sending a form body built from
 * an empty parameter set.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;
import com.fenvovel.ttx.network.request.DefaultHttpParams;

public class TencentUnbindRequest extends HttpPostRequest {

    public TencentUnbindRequest() {
        final DefaultHttpParams selfInfo = new DefaultHttpParams();
        this.postData = selfInfo.toParameterString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/qq/unbind";
    }

}
