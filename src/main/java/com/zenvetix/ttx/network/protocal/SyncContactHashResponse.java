/*
 * Turns a 200 reply holding a JSON array of user objects into a list of UserViewBean, mapping each
 * element in order.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.UserViewBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SyncContactHashResponse {
    List<UserViewBean> userViewBeanList;

    public SyncContactHashResponse(HttpResponse response) {

        // For any other status the list stays null rather than empty, so getUserViewBeanList can
        // return null.
        if (response.getStatus() == 200) {
            List list = JsonSerializer.getInstance().fromJsonString(response
                    .getResponseString(), List.class);
            userViewBeanList = new ArrayList<UserViewBean>();

            for (int i = 0; i < list.size(); i++) {
                // Each array element must be a JSON object; any other element makes this cast
                // throw ClassCastException.
                Map mapUser = (Map) list.get(i);
                UserViewBean userViewBean = JsonSerializer.getInstance()
                        .fromJsonMapper(mapUser, UserViewBean.class);
                userViewBeanList.add(userViewBean);
            }
        }
    }

    public List<UserViewBean> getUserViewBeanList() {
        return userViewBeanList;
    }
}
