/*
 * Maps a 200 reply body directly to a UserInfoBean. Any other status leaves userInfo null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class UserSelfProfileResponse {

    private UserInfoBean userInfo;

    public UserSelfProfileResponse(final HttpResponse response) {
        if (response.getStatus() == 200) {
            userInfo = JsonSerializer.getInstance().fromJsonString(response.getResponseString(), UserInfoBean.class);
        }
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

}
