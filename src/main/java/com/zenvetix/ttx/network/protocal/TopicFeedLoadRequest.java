/*
 * Builds an authenticated GET that loads up to count feed entries of one topic, starting from the
 * position given by feedId.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class TopicFeedLoadRequest extends HttpGetRequest {

    private long topicId;
    private long feedId;
    private int count;

    public TopicFeedLoadRequest(final long topicId, final long feedId, final int count) {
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
        // Only the position is passed through getEncodedParameter. The numeric topic id and count
        // are appended directly as decimal text.
        sb.append("&pos=").append(getEncodedParameter("" + this.feedId));
        sb.append("&cnt=").append(this.count);
        sb.append("&ssoToken=").append(this.getSsoToken());
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        return "/feed/loadTopicFeeds";
    }

}
