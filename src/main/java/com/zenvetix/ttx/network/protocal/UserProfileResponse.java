/*
 * Reads a profile from a 200 reply whose body is a JSON array, using only its first element.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.List;
import java.util.Map;

public class UserProfileResponse {

    private UserInfoBean userInfo;

    public UserProfileResponse(final HttpResponse response) {
        if (response.getStatus() == 200) {
            try {
                @SuppressWarnings("unchecked")
                final Map<Object, Object> mapper = (Map<Object, Object>) JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                        List.class).get(0);
                userInfo = JsonSerializer.getInstance().fromJsonMapper(mapper, UserInfoBean.class);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

}
