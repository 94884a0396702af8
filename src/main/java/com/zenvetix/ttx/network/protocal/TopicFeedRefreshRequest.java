/*
 * Builds an authenticated GET that refreshes a topic's feed from a feed position, with up to count
 * entries.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class TopicFeedRefreshRequest extends HttpGetRequest {
    private long topicId;
    private long feedId;
    private int count;

    public TopicFeedRefreshRequest(final long topicId, final long feedId, final int count) {
        super();
        this.topicId = topicId;
        this.feedId = feedId;
        this.count = count;
    }

    @Override
    protected String getUrl() {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.getBaseUrl());
        sb.append("?topicId=").append(this.topicId);
        sb.append("&pos=").append(getEncodedParameter("" + this.feedId));
        sb.append("&cnt=").append(this.count);
        sb.append("&ssoToken=").append(this.getSsoToken());
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        // The query string is identical to the load request's; only this endpoint differs.
        return "/feed/refreshTopicFeeds";
    }
}
