/*
 * Contract for feed requests: each create method builds one request for a feed list, a feed detail
 * or a like. IFeedProxyCallback declares one method per kind of result: feed lists and older feeds
 * arrive as a FeedStreamBean, a detail as one Feed, and a like as its state with counts.
 */
package com.fenvovel.ttx.serviceproxy;

import com.fenvovel.ttx.data.feed.Feed;
import com.fenvovel.ttx.data.protocol.beans.FeedStreamBean;
import com.fenvovel.ttx.network.request.ITNHttpRequest;

public interface IFeedProxy extends IServiceProxy {
    public interface IFeedProxyCallback extends IServiceProxyCallback {
        public void onFeedListReturn(String requestId, FeedStreamBean feedStream);

        public void onOldFeedsReturn(String requestId, FeedStreamBean feedStream);

        public void onFeedDetailReturn(String requestId, Feed aFeed);

        public void onLikeFeedReturn(String requestId, boolean liked, long favorCount,
                int commentCount);
    }

    /**
     * The old and new feed requests take identical arguments: a start time, a count and keywords.
     */
    public ITNHttpRequest createOldFeedRequest(long startTime, int latestNum,
            String keywords);

    public ITNHttpRequest createNewFeedRequest(long startTime, int latestNum,
            String keywords);

    public ITNHttpRequest createSquareFeedsRequest(String keywords,
            double longitude, double latitude, int startIndex, int latestNum);

    /**
     * The profile and refresh-profile requests share one signature with an int start index, while
     * createFeedDetailRequest takes a long one.
     */
    public ITNHttpRequest createProfileFeedRequest(int startIndex, long startTime, int latestNum);
    
    public ITNHttpRequest createRefreshProfileFeedRequest(int startIndex, long startTime, int latestNum);

    public ITNHttpRequest createFeedDetailRequest(long startIndex, int latestNum);

    public ITNHttpRequest createLikeFeedRequest(long feedId);
}
