/*
 * Reports whether an alias update succeeded.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class UpdateFriendAliasResponse {
    boolean isSucceed;

    public UpdateFriendAliasResponse(final HttpResponse response) {
        if (response.getStatus() == 200) {
            final SimpleResponseBean re = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                    SimpleResponseBean.class);
            // True only for a 200 reply whose JSON status equals 1. Any other status code leaves
            // the default false.
            isSucceed = re.getStatus() == 1 ? true : false;
        }
    }

    public boolean isSucceed() {
        return isSucceed;
    }
}
