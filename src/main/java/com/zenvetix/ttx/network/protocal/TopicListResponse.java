/*
 * Parses a 200 reply whose body is a JSON array of topic objects, mapping each element to a
 * TopicBean in array order.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.TopicBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopicListResponse {
    /**
     * Null when the status is not 200. It is an empty list when the array has no elements.
     */
    private List<TopicBean> topicList;

    public TopicListResponse(final HttpResponse response) {
        if (response.getStatus() == 200) {
            @SuppressWarnings("unchecked")
            final List<Map<Object, Object>> list = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                    List.class);
            // The list is created only after the array has been parsed, so a parse failure throws
            // from the constructor before the field is set.
            topicList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                final Map<Object, Object> map = list.get(i);
                final TopicBean topicBean = JsonSerializer.getInstance().fromJsonMapper(map, TopicBean.class);
                topicList.add(topicBean);
            }
        }
    }

    public List<TopicBean> getTopicList() {
        return topicList;
    }
}
