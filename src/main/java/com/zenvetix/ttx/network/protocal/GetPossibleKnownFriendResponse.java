/*
 * Deserializes the reply body directly into a UserInfoBean array and copies it into a list. A null
 * response, a non-200 status, an empty or null array, or any exception leaves the list null.
 * Exceptions are printed, not rethrown.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * GetPossibleKnownFriendResponse.
 *
 *
 */
public class GetPossibleKnownFriendResponse {

    private List<UserInfoBean> userInfoBeans;

    public GetPossibleKnownFriendResponse(HttpResponse httpResponse) {
        try {
            // This constructor checks for a null httpResponse, so a missing response yields a null
            // list rather than an error.
            if (httpResponse != null && httpResponse.getStatus() == HttpURLConnection.HTTP_OK) {
                UserInfoBean[] beans = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), UserInfoBean[].class);
                if (beans != null && beans.length > 0) {
                    List<UserInfoBean> list = new ArrayList<UserInfoBean>();
                    for (UserInfoBean b : beans) {
                        list.add(b);
                    }
                    // The field is assigned only when at least one bean was parsed, so callers
                    // never receive an empty list.
                    this.userInfoBeans = list;
                }

            }
        } catch (Exception e) {
            // Any parse or cast failure is absorbed here, and the caller only sees
            // getUserInfoBeans return null.
            e.printStackTrace();
        }
    }

    public List<UserInfoBean> getUserInfoBeans() {
        return userInfoBeans;
    }
}
