/*
 * On HTTP 200, parses the body as a JSON list and turns each element map into an InvitedMsgBean.
 * getInvitedList returns null for a non-200 reply and also for a missing or empty list.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.InvitedMsgBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetInvitedResponse {
    private List<InvitedMsgBean> invitedBean;

    public GetInvitedResponse(HttpResponse httpResponse) {
        if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK) {
            List list = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), List.class);
            int count ;
            // The size is assigned inside the condition only when list is non-null. An empty list
            // skips allocation, so callers see null rather than an empty list.
            if(list!=null && (count = list.size())>0){
            invitedBean = new ArrayList<InvitedMsgBean>();
            for(int i = 0; i < count; i++){
                // Elements are converted in their JSON order.
                invitedBean.add(JsonSerializer.getInstance().fromJsonMapper((Map)list.get(i), InvitedMsgBean.class));             
            }
            }
        }
    }
    
    public List<InvitedMsgBean> getInvitedList(){
        return invitedBean;
    }
}
