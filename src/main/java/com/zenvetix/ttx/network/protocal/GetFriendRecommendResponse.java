/*
 * On HTTP 200, parses the body as a JSON list and converts each element, read as a map, into a
 * UserInfoBean in the same order. For other statuses the list stays null, so callers must
 * distinguish null from empty.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetFriendRecommendResponse {

    private List<UserInfoBean> listBean;


    public GetFriendRecommendResponse(HttpResponse httpResponse) {
        if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK) {
            // The list is created before parsing, so a 200 reply holding an empty JSON array
            // yields an empty list rather than null.
            listBean = new ArrayList<UserInfoBean>();
            List list = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), List.class);
            int count = list.size();
            for (int i = 0; i < count; i++) {
                // Each raw element is cast to Map, and fromJsonMapper fills a UserInfoBean from
                // its keys.
                listBean.add(JsonSerializer.getInstance().fromJsonMapper((Map) list.get(i), UserInfoBean.class));
            }
        }
    }

    public List<UserInfoBean> getUserList() {
        return listBean;
    }


}
