/*
 * Reports whether a protection update succeeded. The result is true only for a 200 reply whose
 * JSON status equals 1.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class UpdateFriendProtectPermissionResponse {

    private boolean success;

    public UpdateFriendProtectPermissionResponse(final HttpResponse response) {

        // Any exception while reading or parsing is printed and swallowed, which leaves success at
        // false.
        try {
            if (response.getStatus() == 200) {
                final SimpleResponseBean result = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                        SimpleResponseBean.class);
                success = result.getStatus() == 1 ? true : false;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isSuccess() {
        return success;
    }

}
