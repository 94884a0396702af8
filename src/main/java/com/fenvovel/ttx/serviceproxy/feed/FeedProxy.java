/*
 * Builds GET requests for the feed endpoints and turns their replies into callback events. Each
 * builder appends a service-type suffix to the request id. onRequestDone matches that suffix to
 * choose a handler, then removes the callback whatever the outcome. The four stream kinds (new,
 * old, profile load and profile refresh) share one parser that reads a FeedStreamBean. It delivers
 * refreshes through onFeedListReturn and the rest through onOldFeedsReturn. Callbacks are looked
 * up by request id, and routed replies require them to implement IFeedProxyCallback.
 */
package com.fenvovel.ttx.serviceproxy.feed;

import com.fenvovel.ttx.data.protocol.beans.FeedStreamBean;
import com.fenvovel.ttx.network.impl.BaseHttpResponse;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.network.request.RestHttpGetRequest;
import com.fenvovel.ttx.serviceproxy.BaseServiceProxy;
import com.fenvovel.ttx.serviceproxy.IFeedProxy;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class FeedProxy extends BaseServiceProxy implements IFeedProxy {

    private final static String SERVICE_TYPE_REQUEST_NEW_FEED = "newFeed";

    private final static String SERVICE_TYPE_REQUEST_OLD_FEED = "oldFeed";

    private final static String SERVICE_TYPE_GET_FEED_DETAIL = "feedDetail";

    private final static String SERVICE_TYPE_LIKE_FEED = "likeFeed";

    private final static String SERVICE_TYPE_GET_SQUARE_FEEFS = "getSquare";

    /**
     * Suffixes are matched with case-sensitive endsWith, so none may equal the tail of another.
     * refreshProfileFeed does not end with profileFeed only because of its capital P.
     */
    private final static String SERVICE_TYPE_REQUEST_PROFILE_FEED = "profileFeed";

    private final static String SERVICE_TYPE_REFRESH_PROFILE_FEED = "refreshProfileFeed";

    public FeedProxy(String mBaseUrl2) {
        super(mBaseUrl2);
    }

    @Override
    public void onRequestDone(String requestId, Object returnObject) {
        try {
            // Only replies that handleNetworFailed leaves unhandled are routed; the
            // BaseHttpResponse cast throws into the catch for any other reply type.
            if (!handleNetworFailed(requestId, (BaseHttpResponse) returnObject)) {
                if (requestId.endsWith(SERVICE_TYPE_REQUEST_NEW_FEED)
                        || requestId.endsWith(SERVICE_TYPE_REQUEST_OLD_FEED)
                        || requestId.endsWith(SERVICE_TYPE_REQUEST_PROFILE_FEED)
                        || requestId.endsWith(SERVICE_TYPE_REFRESH_PROFILE_FEED)) {
                    // Example: an id ending in refreshProfileFeed passes the fourth endsWith test
                    // and contains that suffix, so it is delivered as a refresh. An id ending in
                    // profileFeed or oldFeed contains neither refresh suffix and goes to
                    // onOldFeedsReturn. The refresh flag uses contains on the whole id, so it
                    // relies on the id prefix never containing newFeed or refreshProfileFeed.
                    handleFeedStreamReturn(
                            requestId,
                            getSpecificCallback(requestId),
                            (BaseHttpResponse) returnObject,
                            requestId.contains(SERVICE_TYPE_REQUEST_NEW_FEED)
                                    || requestId.contains(SERVICE_TYPE_REFRESH_PROFILE_FEED));
                } else if (requestId.endsWith(SERVICE_TYPE_GET_FEED_DETAIL)) {
                    handleFeedDetailReturn(requestId, getSpecificCallback(requestId),
                            (BaseHttpResponse) returnObject);
                } else if (requestId.endsWith(SERVICE_TYPE_LIKE_FEED)) {
                    handleLikeFeedReturn(requestId, getSpecificCallback(requestId),
                            (BaseHttpResponse) returnObject);
                } else if (requestId.endsWith(SERVICE_TYPE_GET_SQUARE_FEEFS)) {

                }
            }
        } catch (Exception e) {
            // Any failure, such as a wrong callback type or a parse error, ends here and is
            // reported to the callback as an error.
            e.printStackTrace();
            // Uses plain getCallback, so the error still reaches a callback whose
            // IFeedProxyCallback cast failed.
            reportError(requestId, getCallback(requestId), -1, String.valueOf(e.getMessage()));
        } finally {
            removeCallback(requestId);
        }
    }

    /**
     * Casts the stored callback; a callback of another type throws ClassCastException, which
     * onRequestDone catches and reports.
     */
    protected IFeedProxy.IFeedProxyCallback getSpecificCallback(String requestId) {
        return (IFeedProxy.IFeedProxyCallback) getCallback(requestId);
    }

    private void handleFeedStreamReturn(String requestId, IFeedProxyCallback callback,
            BaseHttpResponse response, boolean isRefresh) {
        // Expects the response data to be a JSON string; the cast fails for any other payload
        // type.
        FeedStreamBean feedStreamBean = JsonSerializer.getInstance().fromJsonString(
                (String) response.getResponseData(), FeedStreamBean.class);
        // isRefresh is true for newFeed and refreshProfileFeed replies and false for oldFeed and
        // profileFeed replies.
        if (isRefresh) {
            callback.onFeedListReturn(requestId, feedStreamBean);
        } else {
            callback.onOldFeedsReturn(requestId, feedStreamBean);
        }
    }

    private void handleFeedDetailReturn(String requestId, IFeedProxyCallback callback,
            BaseHttpResponse response) {

    }

    private void handleLikeFeedReturn(String requestId, IFeedProxyCallback callback,
            BaseHttpResponse response) {

    }



    @Override
    public ITNHttpRequest createNewFeedRequest(long latestFeedId, int count, String streamType) {
        // Sends the newest known feed id as pos, while createOldFeedRequest sends the oldest.
        // Otherwise only the endpoint and suffix differ between the two.
        String requestId = createRequestIdWithSuffix(SERVICE_TYPE_REQUEST_NEW_FEED);
        RestHttpGetRequest request = createDefaultGetRequest(getBaseUrl(),
                "/feed/refresh", requestId);
        request.getParams().addParams("stnm", streamType);
        // Numeric arguments are sent as decimal strings, for example count 20 becomes cnt=20.
        request.getParams().addParams("cnt", String.valueOf(count));
        request.getParams().addParams("pos", String.valueOf(latestFeedId));
        return request;
    }

    @Override
    public ITNHttpRequest createOldFeedRequest(long oldestFeedId, int count, String streamType) {
        String requestId = createRequestIdWithSuffix(SERVICE_TYPE_REQUEST_OLD_FEED);
        RestHttpGetRequest request = createDefaultGetRequest(getBaseUrl(),
                "/feed/load", requestId);
        request.getParams().addParams("stnm", streamType);
        request.getParams().addParams("cnt", String.valueOf(count));
        request.getParams().addParams("pos", String.valueOf(oldestFeedId));
        return request;
    }

    @Override
    public ITNHttpRequest createFeedDetailRequest(long feedId, int commentCount) {
        String requestId = createRequestIdWithSuffix(SERVICE_TYPE_GET_FEED_DETAIL);
        RestHttpGetRequest request = createDefaultGetRequest(getBaseUrl(),
                "/feed/get", requestId);
        request.getParams().addParams("fid", String.valueOf(feedId));
        // commentCount goes out as cnt, the same parameter name the stream requests use for their
        // item count.
        request.getParams().addParams("cnt", String.valueOf(commentCount));
        return request;
    }

    @Override
    public ITNHttpRequest createLikeFeedRequest(long feedId) {
        String requestId = createRequestIdWithSuffix(SERVICE_TYPE_LIKE_FEED);
        RestHttpGetRequest request = createDefaultGetRequest(getBaseUrl(),
                "/feed/like", requestId);
        request.getParams().addParams("fid", String.valueOf(feedId));
        return request;
    }


    @Override
    public ITNHttpRequest createSquareFeedsRequest(String allFeeds, double latitude,
            double longitude, int index, int count) {
        String requestId = createRequestIdWithSuffix(SERVICE_TYPE_GET_SQUARE_FEEFS);
        RestHttpGetRequest request = createDefaultGetRequest(getBaseUrl(),
                "/feed/getSquareFeeds", requestId);
        // Coordinates go out through String.valueOf(double), so a latitude of 31.2 is sent as
        // "31.2".
        request.getParams().addParams("lat", String.valueOf(latitude));
        request.getParams()
                .addParams("lon", String.valueOf(longitude));
        request.getParams().addParams("idx", String.valueOf(index));
        request.getParams().addParams("cnt", String.valueOf(count));
        return request;
    }

    @Override
    public ITNHttpRequest createProfileFeedRequest(int id, long pos, int count) {
        // Profile load and refresh send identical parameters; only the endpoint and the suffix,
        // and so the callback method, differ.
        String requestId = createRequestIdWithSuffix(SERVICE_TYPE_REQUEST_PROFILE_FEED);
        RestHttpGetRequest request = createDefaultGetRequest(getBaseUrl(),
                "/feed/loadProfileFeeds", requestId);
        request.getParams().addParams("id", String.valueOf(id));
        request.getParams().addParams("pos", String.valueOf(pos));
        request.getParams().addParams("cnt", String.valueOf(count));
        return request;
    }

    @Override
    public ITNHttpRequest createRefreshProfileFeedRequest(int id, long pos, int count) {
        // Replies to this request arrive through onFeedListReturn, because its suffix sets the
        // refresh flag in onRequestDone.
        String requestId = createRequestIdWithSuffix(SERVICE_TYPE_REFRESH_PROFILE_FEED);
        RestHttpGetRequest request = createDefaultGetRequest(getBaseUrl(),
                "/feed/refreshProfileFeeds", requestId);
        request.getParams().addParams("id", String.valueOf(id));
        request.getParams().addParams("pos", String.valueOf(pos));
        request.getParams().addParams("cnt", String.valueOf(count));
        return request;
    }


}
