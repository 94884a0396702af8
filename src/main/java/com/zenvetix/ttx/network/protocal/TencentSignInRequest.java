/*
 * Builds an anonymous form POST that signs in with an external access token. It sends the token,
 * the external id, the expiry and a JSON description of the device, all captured at construction.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.app.DeviceInfo;
import com.zenvetix.ttx.network.AnonymousHttpPostRequest;
import com.fenvovel.ttx.network.request.DefaultHttpParams;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class TencentSignInRequest extends AnonymousHttpPostRequest {

    /**
     * The argument order differs from the bind request: here the expiry comes before the external
     * id, though the parameter names sent are the same.
     */
    public TencentSignInRequest(final String accessToken, final String tokenExpired, final String externalId) {
        final DefaultHttpParams selfInfo = new DefaultHttpParams();
        selfInfo.addParams("accessToken", accessToken);
        selfInfo.addParams("externalId", externalId);
        selfInfo.addParams("tokenExpired", tokenExpired);
        // The device info is serialized now, so the snapshot reflects the device state when the
        // request is created.
        selfInfo.addParams("deviceJson", JsonSerializer.getInstance().toJson(DeviceInfo.getInstance().getDeviceInfo()));
        this.postData = selfInfo.toParameterString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/qq/signIn";
    }

}
