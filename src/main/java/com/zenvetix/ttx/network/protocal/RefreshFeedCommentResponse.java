/*
 * Parses a 200 response body into a FeedCommentListBean. Any other status leaves it null, so
 * callers of getFeedCommentListBean must handle null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.FeedCommentListBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class RefreshFeedCommentResponse
{

    FeedCommentListBean feedCommentListBean;

    public RefreshFeedCommentResponse(HttpResponse response) {
        super();
        if (response.getStatus() == 200) {
            feedCommentListBean = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),
                    FeedCommentListBean.class);
        }
    }

    public FeedCommentListBean getFeedCommentListBean()
    {
        return feedCommentListBean;
    }

}
