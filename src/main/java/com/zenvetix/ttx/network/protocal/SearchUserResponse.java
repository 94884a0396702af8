/*
 * On status 200, reads the body as a list of maps and maps each one to a UserInfoBean. Each
 * non-null bean is wrapped in a UserInfo. getFirstUser unwraps the bean of the first entry.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchUserResponse
{

    private List<UserInfo> list;

    public SearchUserResponse(HttpResponse response) {
        super();
        if (response.getStatus() == 200) {
            // The list is created before parsing, so a 200 response whose parse returns null gives
            // an empty list, while other statuses leave it null.
            list = new ArrayList<UserInfo>();
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> infos = JsonSerializer.getInstance().fromJsonString(
                    response.getResponseString(), List.class);
            if (infos != null) {
                UserInfoBean userBean;
                for (Map<String, Object> info : infos) {
                    userBean = JsonSerializer.getInstance().fromJsonMapper(info, UserInfoBean.class);
                    // Entries that map to a null bean are skipped, so list positions may not match
                    // positions in the JSON array.
                    if (userBean != null) list.add(new UserInfo(userBean));
                }
            }
        }
    }

    public List<UserInfo> getUserList()
    {
        return list;
    }

    public UserInfoBean getFirstUser()
    {
        // Returns null when the status was not 200 or no user was parsed.
        return list == null || list.size() <= 0 ? null : list.get(0).getUserInfoBean();
    }
}
