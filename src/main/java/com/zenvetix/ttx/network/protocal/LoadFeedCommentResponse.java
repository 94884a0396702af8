/*
 * Parses the result of a feed comment load. Only a status-200 body is deserialized into
 * FeedCommentListBean; on any other status getFeedCommentListBean returns null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.FeedCommentListBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class LoadFeedCommentResponse {
    FeedCommentListBean feedCommentListBean;

    public LoadFeedCommentResponse(HttpResponse response) {
        if (response.getStatus() == 200) {
            feedCommentListBean = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),FeedCommentListBean.class);
        }
    }
    
    public FeedCommentListBean getFeedCommentListBean() {
        return feedCommentListBean;
    }
    
}
