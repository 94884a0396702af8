/*
 * Non-anonymous POST to /sina/unbind. Its body holds only what a fresh DefaultHttpParams produces,
 * with no fields added here.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;
import com.fenvovel.ttx.network.request.DefaultHttpParams;

public class SinaUnbindRequest extends HttpPostRequest {
    public SinaUnbindRequest() {
        postData = new DefaultHttpParams().toParameterString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/sina/unbind";
    }
}
