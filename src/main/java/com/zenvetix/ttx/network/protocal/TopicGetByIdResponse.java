/*
 * Parses a topic straight from the HTTP body rather than through the shared server response. Any
 * status other than 200 leaves topicBean null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.TopicBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class TopicGetByIdResponse {

    private TopicBean topicBean;

    public TopicGetByIdResponse(final HttpResponse response) {
        if (response.getStatus() == 200) {
            topicBean = JsonSerializer.getInstance().fromJsonString(response.getResponseString(), TopicBean.class);
        }
    }

    public TopicBean getTopicBean() {
        return topicBean;
    }

}
