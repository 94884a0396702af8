/*
 * Prepares an anonymous sign-in POST for a Sina access token: the constructor encodes all form
 * fields once into postData, and getSubUrl names the endpoint.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.app.DeviceInfo;
import com.zenvetix.ttx.network.AnonymousHttpPostRequest;
import com.fenvovel.ttx.network.request.DefaultHttpParams;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class SinaSignInRequest extends AnonymousHttpPostRequest {
    public SinaSignInRequest(String accessToken, int tokenExpired, String
            externalId) {
        DefaultHttpParams params = new DefaultHttpParams();
        params.addParams("accessToken", accessToken);
        params.addParams("externalId", externalId);
        // The int expiry becomes text through string concatenation, so 7200 is sent as "7200".
        params.addParams("tokenExpired", "" + tokenExpired);
        params.addParams("deviceJson", JsonSerializer.getInstance().toJson
                (DeviceInfo.getInstance().getDeviceInfo()));
        postData = params.toParameterString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/sina/signIn";
    }
}
