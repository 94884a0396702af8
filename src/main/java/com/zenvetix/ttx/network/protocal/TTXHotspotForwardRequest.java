/*
 * Posts a hotspot forward as form data. hotspotId is always sent, while sync and remindUserId are
 * optional fields.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;
import com.fenvovel.ttx.network.request.DefaultHttpParams;

public class TTXHotspotForwardRequest extends HttpPostRequest {

    public TTXHotspotForwardRequest(long hotspotId, String syncFlags, long
            remindUserId) {

        DefaultHttpParams params = new DefaultHttpParams();
        params.addParams("hotspotId", String.valueOf(hotspotId));

        // A null syncFlags leaves the sync field out altogether.
        if (syncFlags != null) {
            params.addParams("sync", syncFlags);
        }

        // Only positive ids are sent, so 0 or a negative id leaves the field out.
        if (remindUserId > 0) {
            params.addParams("remindUserId", String.valueOf(remindUserId));
        }

        postData = params.toParameterString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/comment/addHotspotForward";
    }

}
