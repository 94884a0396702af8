/*
 * Keeps one shared set of feed list caches and pages them from the server: a lazily created local
 * stream and at-me stream, plus maps of caches keyed by city code (square), user id (profile), POI
 * id and topic id. Each query builds a request from a cache's posLocalMax (newer records) or
 * posLocalMin (older records) and its requestCount, and hands it to NetworkTask. On reply, the
 * records either go straight into the cache, with the result reported to an IFeedCallback, or are
 * posted to the proxy's activity as a FeedListRefreshDoneRunnable. Like, comment-count, user-info
 * and delete changes are pushed to each cache that may hold the feed.
 */
package com.zenvetix.ttx.module.common;

import com.zenvetix.ttx.app.IManager;
import com.zenvetix.ttx.module.CommonProxy;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.FeedLoadRequest;
import com.zenvetix.ttx.network.protocal.FeedLoadResponse;
import com.zenvetix.ttx.network.protocal.FeedRefreshRequest;
import com.zenvetix.ttx.network.protocal.FeedRefreshResponse;
import com.zenvetix.ttx.network.protocal.PoiFeedLoadRequest;
import com.zenvetix.ttx.network.protocal.PoiFeedRefreshRequest;
import com.zenvetix.ttx.network.protocal.PoiFeedResponse;
import com.zenvetix.ttx.network.protocal.ProfileFeedLoadRequest;
import com.zenvetix.ttx.network.protocal.ProfileFeedRefreshRequest;
import com.zenvetix.ttx.network.protocal.SquareFeedLoadRequest;
import com.zenvetix.ttx.network.protocal.SquareFeedLoadResponse;
import com.zenvetix.ttx.network.protocal.SquareFeedRefreshRequest;
import com.zenvetix.ttx.network.protocal.SquareFeedRefreshResponse;
import com.zenvetix.ttx.network.protocal.TopicFeedLoadRequest;
import com.zenvetix.ttx.network.protocal.TopicFeedRefreshRequest;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.FeedStreamBean;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class FeedListManager implements IActionListener, IManager {

    /**
     * Created eagerly when the class loads; with the private constructor this is the one instance,
     * and it holds every registered cache.
     */
    private static FeedListManager manager = new FeedListManager();

    public static FeedListManager getInstance() {
        return manager;
    }

    private FeedListManager() {
        super();
    }

    /**
     * Last record set through setCurrentFeedViewRecord; clear() does not reset it.
     */
    FeedViewRecord currentFeedViewRecord;

    /**
     * Created on the first getLocalFeedListCache() call and nulled by clear(); code that reads the
     * field directly (the deprecated queries and the handleFeed*Result methods) sees null until
     * then.
     */
    FeedListCache feedListLocal;

    /**
     * Same lifecycle as feedListLocal, for the stream requested with stream type 1.
     */
    FeedListCache feedListAtMe;

    /**
     * Keyed by city code and filled by getSquareFeedListCache; emptied only by cleanupSquareFeed,
     * not by clear(). The update methods below that push changes to caches do not visit this map.
     */
    Hashtable<String, FeedListCache> feedListSquare = new Hashtable<String, FeedListCache>();

    /**
     * Keyed by user id and filled by getProfileFeedListCache; queryNewProfileFeed,
     * queryOldProfileFeed and the profile result handlers only read it with get().
     */
    Hashtable<Long, FeedListCache> feedListProfiles = new Hashtable<Long, FeedListCache>();

    /**
     * Keyed by POI id and filled by getPoiFeedListCache; the POI queries read it with get() and
     * need the entry to exist.
     */
    Hashtable<Long, FeedListCache> feedListPois = new Hashtable<Long, FeedListCache>();

    /**
     * Keyed by topic id and filled by getTopicFeedListCache; the topic queries read it with get()
     * and need the entry to exist.
     */
    Hashtable<Long, FeedListCache> feedListTopics = new Hashtable<Long, FeedListCache>();

    /**
     * Pushes the changed user info to the local and at-me caches (creating them through their
     * getters if absent) and to every cached profile, POI and topic list; square lists are not
     * visited.
     */
    public void updateUserInfo(UserInfoBean userInfo) {
        this.getLocalFeedListCache().updateUserInfo(userInfo);
        this.getAtMeFeedListCache().updateUserInfo(userInfo);
        Iterator<FeedListCache> iterator = feedListProfiles.values().iterator();
        while (iterator.hasNext()) {
            FeedListCache cache = iterator.next();
            cache.updateUserInfo(userInfo);
        }
        iterator = feedListPois.values().iterator();
        while (iterator.hasNext()) {
            FeedListCache cache = iterator.next();
            cache.updateUserInfo(userInfo);
        }

        iterator = feedListTopics.values().iterator();
        while (iterator.hasNext()) {
            FeedListCache cache = iterator.next();
            cache.updateUserInfo(userInfo);
        }
    }

    /**
     * Merges the counts so neither goes down: each stored count is replaced only by a larger one.
     * Example: the bean holds 5 comments and 2 forwards and the call passes 3 and 4, so the bean
     * ends with 5 and 4. Those merged values, not the passed ones, then go to all caches by feed
     * id.
     */
    public void updateCommentCount(FeedViewRecord feedViewRecord, long commentCount, long forwardCount) {
        FeedBean feedBean = feedViewRecord.getFeed().getFeedBean();
        if (feedBean.getForwardCount() > forwardCount) {
            forwardCount = feedBean.getForwardCount();
        }
        if (feedBean.getCommentCount() > commentCount) {
            commentCount = feedBean.getCommentCount();
        }
        feedBean.setForwardCount(forwardCount);
        feedBean.setCommentCount(commentCount);
        updateCommentCount(feedBean.getId(), commentCount, forwardCount);
    }

    /**
     * Pushes the counts by feed id to the same caches as updateUserInfo; the record's own bean has
     * already been set by the public overload.
     */
    private void updateCommentCount(long feedId, long commentCount, long forwardCount) {
        this.getLocalFeedListCache().updateCommentCount(feedId, commentCount, forwardCount);
        this.getAtMeFeedListCache().updateCommentCount(feedId, commentCount, forwardCount);
        Iterator<FeedListCache> iterator = feedListProfiles.values().iterator();
        while (iterator.hasNext()) {
            FeedListCache cache = iterator.next();
            cache.updateCommentCount(feedId, commentCount, forwardCount);
        }
        iterator = feedListPois.values().iterator();
        while (iterator.hasNext()) {
            FeedListCache cache = iterator.next();
            cache.updateCommentCount(feedId, commentCount, forwardCount);
        }

        iterator = feedListTopics.values().iterator();
        while (iterator.hasNext()) {
            FeedListCache cache = iterator.next();
            cache.updateCommentCount(feedId, commentCount, forwardCount);
        }
    }

    /**
     * Pushes the new like count by id; the isLiked flag is set only by the public overload, on the
     * record passed in.
     */
    private void likeFeed(long feedId, long newCount) {

        this.getLocalFeedListCache().likeFeed(feedId, newCount);
        this.getAtMeFeedListCache().likeFeed(feedId, newCount);
        Iterator<FeedListCache> iterator = feedListProfiles.values().iterator();
        while (iterator.hasNext()) {
            FeedListCache cache = iterator.next();
            cache.likeFeed(feedId, newCount);
        }

        iterator = feedListPois.values().iterator();
        while (iterator.hasNext()) {
            FeedListCache cache = iterator.next();
            cache.likeFeed(feedId, newCount);
        }

        iterator = feedListTopics.values().iterator();
        while (iterator.hasNext()) {
            FeedListCache cache = iterator.next();
            cache.likeFeed(feedId, newCount);
        }
    }

    /**
     * Caches are updated first, then the record's bean is marked liked; newCount is passed through
     * as given, with no comparison against the current count.
     */
    public void likeFeed(FeedViewRecord feedViewRecord, long newCount) {
        this.likeFeed(feedViewRecord.getFeed().getFeedBean().getId(), newCount);
        feedViewRecord.getFeed().getFeedBean().setIsLiked(true);
    }

    /**
     * Mirrors likeFeed: clears the like in every cache by id, then marks the record's own bean as
     * not liked.
     */
    public void disLikeFeed(FeedViewRecord feedViewRecord) {
        this.disLikeFeed(feedViewRecord.getFeed().getFeedBean().getId());
        feedViewRecord.getFeed().getFeedBean().setIsLiked(false);
    }

    /**
     * For callers holding only an id; unlike the record overload it does not touch any
     * FeedViewRecord's bean.
     */
    public void disLikeFeed(long feedId) {
        this.getLocalFeedListCache().disLikeFeed(feedId);
        this.getAtMeFeedListCache().disLikeFeed(feedId);
        Iterator<FeedListCache> iterator = feedListProfiles.values().iterator();
        while (iterator.hasNext()) {
            FeedListCache cache = iterator.next();
            cache.disLikeFeed(feedId);
        }

        iterator = feedListPois.values().iterator();
        while (iterator.hasNext()) {
            FeedListCache cache = iterator.next();
            cache.disLikeFeed(feedId);
        }

        iterator = feedListTopics.values().iterator();
        while (iterator.hasNext()) {
            FeedListCache cache = iterator.next();
            cache.disLikeFeed(feedId);
        }
    }

    /**
     * Removes the feed from the local and at-me caches, every POI and topic cache, and the current
     * user's profile cache (created if absent). Other users' profile caches and the square caches
     * keep it. Then a remind tied to the feed is removed.
     */
    public void delete(long feedId) {
        this.getLocalFeedListCache().delete(feedId);
        this.getAtMeFeedListCache().delete(feedId);
        Iterator<FeedListCache> iterator = feedListPois.values().iterator();
        while (iterator.hasNext()) {
            FeedListCache cache = iterator.next();
            cache.delete(feedId);
        }

        iterator = feedListTopics.values().iterator();
        while (iterator.hasNext()) {
            FeedListCache cache = iterator.next();
            cache.delete(feedId);
        }

        long userId = ContextManager.getInstance().getCurrentUserId();
        getProfileFeedListCache(userId).delete(feedId);

        MessageCache remindsCache = MessageManager.getInstance().getRemindsCache();
        List<MessageBean> reminds = remindsCache.getMessages();
        // Only reminds whose icon is "like", "share" or "reply" are matched against the feed id
        // through getAttachmentId; the first match is deleted and the loop stops, so at most one
        // remind is removed per call.
        for (MessageBean message : reminds) {
            String actionType = message.getIcon();
            if ("like".equals(actionType) || "share".equals(actionType) || "reply".equals(actionType)) {
                if (message.getAttachmentId() == feedId) {
                    remindsCache.delete(message.getId(), true);
                    break;
                }
            }
        }
    }

    /**
     * Synchronized on the manager like the other accessors, so a record set on one thread is seen
     * by the getter on another.
     */
    public synchronized void setCurrentFeedViewRecord(FeedViewRecord feedViewRecord) {
        this.currentFeedViewRecord = feedViewRecord;
    }

    public synchronized FeedViewRecord getCurrentFeedViewRecord() {
        return currentFeedViewRecord;
    }

    /**
     * Precondition: the POI cache must already exist, for example via getPoiFeedListCache, since
     * its posLocalMax and requestCount are read here. The captured reference means the reply
     * updates this same object even if the map is cleared in the meantime.
     */
    public synchronized void queryNewPoiFeed(long poiId, final CommonProxy proxy) {
        final FeedListCache feedListPoi = feedListPois.get(poiId);
        PoiFeedRefreshRequest request = new PoiFeedRefreshRequest(poiId, feedListPoi.posLocalMax, feedListPoi.requestCount);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                // Any status other than 200 sends two notifications and leaves the cache
                // unchanged; a 200 reply without records is caught later by the runnable.
                if (response.getStatus() != 200) {
                    proxy.sendNotification("SHOW_FEED_LIST_REFRESH_ERROR");
                    proxy.sendNotification("SHOW_COMMON_NETWORK_ERROR");
                } else {
                    PoiFeedResponse poiFeedResponse = new PoiFeedResponse(response);
                    FeedStreamBean feedStreamBean = poiFeedResponse.getFeedStreamBean();
                    // feedType is passed as null, so the done notification carries a null type;
                    // isRefresh true makes the runnable send SHOW_FEED_LIST_REFRESH_DONE with the
                    // record count.
                    FeedListRefreshDoneRunnable run = new FeedListRefreshDoneRunnable(proxy, null, feedListPoi, feedStreamBean, true);
                    // The cache is updated on the UI thread through the runnable. It is posted
                    // only while getActivity() is non-null.
                    if (proxy.getActivity() != null) {
                        proxy.getActivity().runOnUiThread(run);
                    }
                }
            }

        });
    }

    /**
     * Callback for the square, local and at-me queries. success receives the number of records in
     * the response, which may be zero, not the number the cache keeps. fail is called when the
     * response yields no stream or no record list.
     */
    public static interface IFeedCallback {

        public void success(int count);

        public void fail();
    }

    /**
     * Goes through getSquareFeedListCache, so the first query for a city creates its cache with
     * requestCount 10. The HTTP status is not checked; a failed request shows up only as a missing
     * stream or record list.
     */
    public synchronized void queryNewSquareFeed(final String cityCode, final IFeedCallback callback) {
        final FeedListCache feedListSquare = getSquareFeedListCache(cityCode);
        SquareFeedRefreshRequest request = new SquareFeedRefreshRequest(feedListSquare.posLocalMax, feedListSquare.requestCount,
                cityCode);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                SquareFeedRefreshResponse squareFeedRefreshResponse = new SquareFeedRefreshResponse(response);
                FeedStreamBean feedStreamBean = squareFeedRefreshResponse.getFeedStreamBean();
                if (feedStreamBean == null || feedStreamBean.getRecordList() == null) {
                    callback.fail();
                } else {
                    int size = feedStreamBean.getRecordList().size();
                    // The cache is updated before the callback runs, so a callback that reads the
                    // cache already sees the new records.
                    feedListSquare.handleFeedStream(feedStreamBean, true);
                    callback.success(size);
                }
            }
        });
    }

    /**
     * Load-older counterpart of queryNewSquareFeed: it starts from posLocalMin and passes false so
     * handleFeedStream treats the records as history.
     */
    public synchronized void queryOldSquareFeed(final String cityCode, final IFeedCallback callback) {
        final FeedListCache feedListSquare = getSquareFeedListCache(cityCode);
        SquareFeedLoadRequest request = new SquareFeedLoadRequest(feedListSquare.posLocalMin, feedListSquare.requestCount, cityCode);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                SquareFeedLoadResponse squareFeedLoadResponse = new SquareFeedLoadResponse(response);
                FeedStreamBean feedStreamBean = squareFeedLoadResponse.getFeedStreamBean();
                if (feedStreamBean == null || feedStreamBean.getRecordList() == null) {
                    callback.fail();
                } else {
                    int size = feedStreamBean.getRecordList().size();
                    feedListSquare.handleFeedStream(feedStreamBean, false);
                    callback.success(size);
                }
            }
        });
    }

    /**
     * Does nothing when no profile cache exists for userId. The reply goes to this manager's
     * actionFinished, which recovers the proxy from the request.
     */
    public synchronized void queryNewProfileFeed(long userId, CommonProxy proxy) {
        FeedListCache feedListProfile = feedListProfiles.get(userId);
        if (feedListProfile != null) {
            ProfileFeedRefreshRequest request = new ProfileFeedRefreshRequest(userId, feedListProfile.posLocalMax, feedListProfile.requestCount);
            request.setProxy(proxy);
            NetworkTask.execute(request, this);
        }
    }

    /**
     * Reads feedListLocal directly, so getLocalFeedListCache must have run first; stream type 0
     * routes the reply to the local cache in handleFeedRefreshResult.
     */
    @Deprecated
    public synchronized void queryNewLocalFeed(CommonProxy proxy) {
        FeedRefreshRequest request = new FeedRefreshRequest(feedListLocal.posLocalMax, feedListLocal.requestCount, 0);
        request.setProxy(proxy);
        NetworkTask.execute(request, this);
    }

    /**
     * Uses getLocalFeedListCache, so the cache is created if needed; the third constructor
     * argument 0 selects the local stream.
     */
    public synchronized void queryNewLocalFeed(final IFeedCallback callback) {
        FeedRefreshRequest request = new FeedRefreshRequest(getLocalFeedListCache().posLocalMax, getLocalFeedListCache().requestCount, 0);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                FeedRefreshResponse feedRefreshResponse = new FeedRefreshResponse(response);
                FeedStreamBean feedStreamBean = feedRefreshResponse.getFeedStreamBean();
                if (feedStreamBean == null || feedStreamBean.getRecordList() == null) {
                    callback.fail();
                } else {
                    int size = feedStreamBean.getRecordList().size();
                    // The getter is called again inside the reply, so if clear() ran in between,
                    // the records go into a newly created cache.
                    getLocalFeedListCache().handleFeedStream(feedStreamBean, true);
                    callback.success(size);
                }
            }
        });
    }

    /**
     * Stream type 1 selects the at-me stream; otherwise this matches the callback form of
     * queryNewLocalFeed.
     */
    public synchronized void queryNewAtMeFeed(final IFeedCallback callback) {
        FeedRefreshRequest request = new FeedRefreshRequest(getAtMeFeedListCache().posLocalMax, getAtMeFeedListCache().requestCount, 1);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                FeedRefreshResponse feedRefreshResponse = new FeedRefreshResponse(response);
                FeedStreamBean feedStreamBean = feedRefreshResponse.getFeedStreamBean();
                if (feedStreamBean == null || feedStreamBean.getRecordList() == null) {
                    callback.fail();
                } else {
                    int size = feedStreamBean.getRecordList().size();
                    getAtMeFeedListCache().handleFeedStream(feedStreamBean, true);
                    callback.success(size);
                }
            }
        });
    }

    /**
     * Same precondition as queryNewPoiFeed; it requests the page below posLocalMin and uses the
     * load-history error notification on failure.
     */
    public synchronized void queryOldPoiFeed(long poiId, final CommonProxy proxy) {
        final FeedListCache feedListPoi = feedListPois.get(poiId);
        PoiFeedLoadRequest request = new PoiFeedLoadRequest(poiId, feedListPoi.posLocalMin, feedListPoi.requestCount);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                if (response.getStatus() != 200) {
                    proxy.sendNotification("SHOW_FEED_LIST_LOAD_HISTORY_ERROR");
                    proxy.sendNotification("SHOW_COMMON_NETWORK_ERROR");
                } else {
                    PoiFeedResponse poiFeedResponse = new PoiFeedResponse(response);
                    FeedStreamBean feedStreamBean = poiFeedResponse.getFeedStreamBean();
                    FeedListRefreshDoneRunnable run = new FeedListRefreshDoneRunnable(proxy, null, feedListPoi, feedStreamBean, false);
                    if (proxy.getActivity() != null) {
                        proxy.getActivity().runOnUiThread(run);
                    }
                }
            }
        });
    }

    /**
     * Unlike queryNewProfileFeed there is no null check, so the profile cache for userId must
     * exist beforehand.
     */
    public synchronized void queryOldProfileFeed(long userId, CommonProxy proxy) {
        FeedListCache feedListProfile = feedListProfiles.get(userId);
        ProfileFeedLoadRequest request = new ProfileFeedLoadRequest(userId, feedListProfile.posLocalMin, feedListProfile.requestCount);
        request.setProxy(proxy);
        NetworkTask.execute(request, this);
    }

    /**
     * Same precondition as the deprecated queryNewLocalFeed; the reply reaches
     * handleFeedLoadResult, which maps stream type 0 to the local cache.
     */
    @Deprecated
    public synchronized void queryOldLocalFeed(CommonProxy proxy) {
        FeedLoadRequest request = new FeedLoadRequest(feedListLocal.posLocalMin, feedListLocal.requestCount, 0);
        request.setProxy(proxy);
        NetworkTask.execute(request, this);
    }

    /**
     * Loads older local records starting from posLocalMin; false tells handleFeedStream that the
     * records are history.
     */
    public synchronized void queryOldLocalFeed(final IFeedCallback callback) {
        FeedLoadRequest request = new FeedLoadRequest(getLocalFeedListCache().posLocalMin, getLocalFeedListCache().requestCount, 0);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                FeedLoadResponse feedLoadResponse = new FeedLoadResponse(response);
                FeedStreamBean feedStreamBean = feedLoadResponse.getFeedStreamBean();
                if (feedStreamBean == null || feedStreamBean.getRecordList() == null) {
                    callback.fail();
                } else {
                    int size = feedStreamBean.getRecordList().size();
                    getLocalFeedListCache().handleFeedStream(feedStreamBean, false);
                    callback.success(size);
                }
            }
        });
    }

    /**
     * At-me counterpart of queryOldLocalFeed, using stream type 1.
     */
    public synchronized void queryOldAtMeFeed(final IFeedCallback callback) {
        FeedLoadRequest request = new FeedLoadRequest(getAtMeFeedListCache().posLocalMin, getAtMeFeedListCache().requestCount, 1);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                FeedLoadResponse feedLoadResponse = new FeedLoadResponse(response);
                FeedStreamBean feedStreamBean = feedLoadResponse.getFeedStreamBean();
                if (feedStreamBean == null || feedStreamBean.getRecordList() == null) {
                    callback.fail();
                } else {
                    int size = feedStreamBean.getRecordList().size();
                    getAtMeFeedListCache().handleFeedStream(feedStreamBean, false);
                    callback.success(size);
                }
            }
        });
    }

    /**
     * Precondition: the topic cache for topicId must already exist. The reply is parsed with
     * PoiFeedResponse and posted as a refresh, as in queryNewPoiFeed.
     */
    public synchronized void queryNewTopicFeed(long topicId, final CommonProxy proxy) {
        final FeedListCache feedListTopic = feedListTopics.get(topicId);
        TopicFeedRefreshRequest request = new TopicFeedRefreshRequest(topicId, feedListTopic.posLocalMax, feedListTopic.requestCount);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                if (response.getStatus() != 200) {
                    proxy.sendNotification("SHOW_FEED_LIST_REFRESH_ERROR");
                    proxy.sendNotification("SHOW_COMMON_NETWORK_ERROR");
                } else {
                    PoiFeedResponse poiFeedResponse = new PoiFeedResponse(response);
                    FeedStreamBean feedStreamBean = poiFeedResponse.getFeedStreamBean();
                    FeedListRefreshDoneRunnable run = new FeedListRefreshDoneRunnable(proxy, null, feedListTopic, feedStreamBean, true);
                    if (proxy.getActivity() != null) {
                        proxy.getActivity().runOnUiThread(run);
                    }
                }
            }

        });
    }

    /**
     * Topic counterpart of queryOldPoiFeed, with the same precondition on the cache.
     */
    public synchronized void queryOldTopicFeed(long TopicId, final CommonProxy proxy) {
        final FeedListCache feedListTopic = feedListTopics.get(TopicId);
        TopicFeedLoadRequest request = new TopicFeedLoadRequest(TopicId, feedListTopic.posLocalMin, feedListTopic.requestCount);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                if (response.getStatus() != 200) {
                    proxy.sendNotification("SHOW_FEED_LIST_LOAD_HISTORY_ERROR");
                    proxy.sendNotification("SHOW_COMMON_NETWORK_ERROR");
                } else {
                    PoiFeedResponse poiFeedResponse = new PoiFeedResponse(response);
                    FeedStreamBean feedStreamBean = poiFeedResponse.getFeedStreamBean();
                    FeedListRefreshDoneRunnable run = new FeedListRefreshDoneRunnable(proxy, null, feedListTopic, feedStreamBean, false);
                    if (proxy.getActivity() != null) {
                        proxy.getActivity().runOnUiThread(run);
                    }
                }
            }
        });
    }

    /**
     * Creates one square cache per city code on first use and sets requestCount to 10 only then;
     * later calls return the same object unchanged.
     */
    public synchronized FeedListCache getSquareFeedListCache(String cityCode) {
        FeedListCache cache = feedListSquare.get(cityCode);
        if (cache == null) {
            cache = new FeedListCache(cityCode, "square");
            cache.requestCount = 10;
            feedListSquare.put(cityCode, cache);
        }
        return cache;
    }

    /**
     * Drops all square caches, so the next getSquareFeedListCache call for a city starts a fresh
     * one.
     */
    public synchronized void cleanupSquareFeed() {
        feedListSquare.clear();
    }

    /**
     * Created under the manager lock, so concurrent first calls share one cache.
     */
    public synchronized FeedListCache getLocalFeedListCache() {
        if (feedListLocal == null) {
            feedListLocal = new FeedListCache("feed_stream_local");

        }

        return feedListLocal;
    }

    public synchronized FeedListCache getAtMeFeedListCache() {
        if (feedListAtMe == null) {
            feedListAtMe = new FeedListCache("feed_stream_at_me");
        }

        return feedListAtMe;
    }

    /**
     * Creates and registers a profile cache on first use; the long id is boxed to a Long key for
     * the map.
     */
    public synchronized FeedListCache getProfileFeedListCache(long userId) {
        FeedListCache cache = feedListProfiles.get(userId);
        if (cache == null) {
            cache = new FeedListCache(userId, "profile");
            feedListProfiles.put(userId, cache);
        }
        return cache;
    }

    public synchronized FeedListCache getPoiFeedListCache(long poiId) {
        FeedListCache cache = feedListPois.get(poiId);
        if (cache == null) {
            cache = new FeedListCache(poiId, "poi");
            feedListPois.put(poiId, cache);
        }
        return cache;
    }

    public synchronized FeedListCache getTopicFeedListCache(long topicId) {
        FeedListCache cache = feedListTopics.get(topicId);
        if (cache == null) {
            cache = new FeedListCache(topicId, "topic");
            feedListTopics.put(topicId, cache);
        }
        return cache;
    }

    /**
     * Not synchronized and not put in any map, so the returned cache receives none of the pushed
     * updates and is not emptied by clear().
     */
    public FeedListCache generateTopicFeedListCache(long topicId) {
        return new FeedListCache(topicId, "topic");
    }

    /**
     * Persists only the local and at-me caches, and only if they were already created; profile,
     * POI, topic and square caches are not stored.
     */
    public synchronized void store() {
        if (feedListLocal != null) {
            feedListLocal.store();
        }

        if (feedListAtMe != null) {
            feedListAtMe.store();
        }
    }

    public synchronized void cleanupProfileFeedCache() {
        feedListProfiles.clear();
    }

    public synchronized void cleanupPoiFeedCache() {
        feedListPois.clear();
    }

    public synchronized void cleanupTopicFeedCache() {
        feedListTopics.clear();
    }

    /**
     * Receives only replies to requests sent with this manager as listener, namely the profile
     * queries and the deprecated local queries; any other request type is ignored. Being
     * synchronized, the handlers read the maps and fields under the manager lock.
     */
    @Override
    public synchronized void actionFinished(HttpRequest request, HttpResponse response) {
        if (request instanceof FeedRefreshRequest) {
            handleFeedRefreshResult((FeedRefreshRequest) request, response);
        } else if (request instanceof FeedLoadRequest) {
            handleFeedLoadResult((FeedLoadRequest) request, response);
        } else if (request instanceof ProfileFeedRefreshRequest) {
            handleProfileFeedRefreshResult((ProfileFeedRefreshRequest) request, response);
        } else if (request instanceof ProfileFeedLoadRequest) {
            handleProfileFeedLoadResult((ProfileFeedLoadRequest) request, response);
        }
    }

    /**
     * Ignored when the request carries no proxy. The cache is looked up by user id at reply time;
     * if the map was cleared meanwhile it is null, and the runnable then skips the cache update
     * but still notifies.
     */
    private void handleProfileFeedRefreshResult(ProfileFeedRefreshRequest feedRefreshRequest, HttpResponse response) {
        CommonProxy proxy = feedRefreshRequest.getProxy();
        if (proxy != null) {
            FeedListCache currentListCache = feedListProfiles.get(feedRefreshRequest.getUserId());
            if (response.getStatus() != 200) {
                proxy.sendNotification("SHOW_FEED_LIST_REFRESH_ERROR");
                proxy.sendNotification("SHOW_COMMON_NETWORK_ERROR");
            } else {
                final FeedRefreshResponse feedRefreshResponse = new FeedRefreshResponse(response);
                FeedStreamBean feedStreamBean = feedRefreshResponse.getFeedStreamBean();
                FeedListRefreshDoneRunnable run = new FeedListRefreshDoneRunnable(proxy, null, currentListCache, feedStreamBean, true);
                if (proxy.getActivity() != null) {
                    proxy.getActivity().runOnUiThread(run);
                }
            }
        }
    }

    /**
     * Load-history counterpart of handleProfileFeedRefreshResult; isRefresh false makes the
     * runnable send SHOW_FEED_LIST_LOAD_HISTORY_DONE.
     */
    private void handleProfileFeedLoadResult(ProfileFeedLoadRequest feedRefreshRequest, HttpResponse response) {
        CommonProxy proxy = feedRefreshRequest.getProxy();
        if (proxy != null) {
            FeedListCache currentListCache = feedListProfiles.get(feedRefreshRequest.getUserId());
            if (response.getStatus() != 200) {
                proxy.sendNotification("SHOW_FEED_LIST_LOAD_HISTORY_ERROR");
                proxy.sendNotification("SHOW_COMMON_NETWORK_ERROR");
            } else {
                final FeedRefreshResponse feedRefreshResponse = new FeedRefreshResponse(response);
                FeedStreamBean feedStreamBean = feedRefreshResponse.getFeedStreamBean();
                FeedListRefreshDoneRunnable run = new FeedListRefreshDoneRunnable(proxy, null, currentListCache, feedStreamBean, false);
                if (proxy.getActivity() != null) {
                    proxy.getActivity().runOnUiThread(run);
                }
            }
        }
    }

    private void handleFeedRefreshResult(FeedRefreshRequest feedRefreshRequest, HttpResponse response) {
        CommonProxy proxy = feedRefreshRequest.getProxy();
        if (proxy != null) {
            FeedListCache currentListCache = null;
            String feedType = null;
            // Maps the stream type back to a cache and a feed type: 0 is local and 1 is at-me. Any
            // other value leaves both null, so the runnable updates no cache and notifies with a
            // null feed type.
            int streamType = feedRefreshRequest.getStreamType();
            switch (streamType) {
            case 0:
                // Read from the field, not the getter, so after clear() this is null and no cache
                // is updated.
                currentListCache = feedListLocal;
                feedType = "feed_stream_local";
                break;
            case 1:
                currentListCache = feedListAtMe;
                feedType = "feed_stream_at_me";
                break;
            }

            if (response.getStatus() != 200) {
                // The feed type goes with the error so listeners can tell which stream failed.
                proxy.sendNotification("SHOW_FEED_LIST_REFRESH_ERROR", feedType);
                proxy.sendNotification("SHOW_COMMON_NETWORK_ERROR");
            } else {
                final FeedRefreshResponse feedRefreshResponse = new FeedRefreshResponse(response);
                FeedStreamBean feedStreamBean = feedRefreshResponse.getFeedStreamBean();

                FeedListRefreshDoneRunnable run = new FeedListRefreshDoneRunnable(proxy, feedType, currentListCache, feedStreamBean, true);
                if (proxy.getActivity() != null) {
                    proxy.getActivity().runOnUiThread(run);
                }
            }
        }
    }

    /**
     * Load-history twin of handleFeedRefreshResult, with the same stream-type mapping.
     */
    private void handleFeedLoadResult(FeedLoadRequest feedLoadRequest, HttpResponse response) {
        CommonProxy proxy = feedLoadRequest.getProxy();
        if (proxy != null) {
            FeedListCache currentListCache = null;
            String feedType = null;
            int streamType = feedLoadRequest.getStreamType();
            switch (streamType) {
            case 0:
                currentListCache = feedListLocal;
                feedType = "feed_stream_local";
                break;
            case 1:
                currentListCache = feedListAtMe;
                feedType = "feed_stream_at_me";
                break;
            }

            if (response.getStatus() != 200) {
                proxy.sendNotification("SHOW_FEED_LIST_LOAD_HISTORY_ERROR", feedType);
                proxy.sendNotification("SHOW_COMMON_NETWORK_ERROR");
            } else {
                final FeedLoadResponse feedLoadResponse = new FeedLoadResponse(response);
                FeedStreamBean feedStreamBean = feedLoadResponse.getFeedStreamBean();
                FeedListRefreshDoneRunnable run = new FeedListRefreshDoneRunnable(proxy, feedType, currentListCache, feedStreamBean, false);
                if (proxy.getActivity() != null) {
                    proxy.getActivity().runOnUiThread(run);
                }
            }
        }
    }

    /**
     * Carries a parsed stream from a network reply to the UI thread. When run, it updates the
     * cache if one was given and then sends a done notification; proxy must be non-null because it
     * is used in every case.
     */
    class FeedListRefreshDoneRunnable implements Runnable {

        CommonProxy proxy;

        String feedType;

        FeedListCache currentListCache;

        FeedStreamBean feedStreamBean;

        boolean isRefresh;

        FeedListRefreshDoneRunnable(CommonProxy proxy, String feedType, FeedListCache currentListCache, FeedStreamBean feedStreamBean,
                boolean isRefresh) {
            this.proxy = proxy;
            this.feedType = feedType;
            this.currentListCache = currentListCache;
            this.feedStreamBean = feedStreamBean;
            this.isRefresh = isRefresh;
        }

        @Override
        public void run() {
            int size = 0;
            // A missing stream or record list sends SHOW_FEED_LIST_REFRESH_ERROR even for history
            // loads (isRefresh false), and the cache is left unchanged.
            if (this.feedStreamBean == null || this.feedStreamBean.getRecordList() == null) {
                proxy.sendNotification("SHOW_FEED_LIST_REFRESH_ERROR", this.feedType);
            } else {
                size = this.feedStreamBean.getRecordList().size();
                if (currentListCache != null) {
                    currentListCache.handleFeedStream(this.feedStreamBean, this.isRefresh);
                }
                if (this.isRefresh) {
                    // The refresh notification carries a two-element array of feed type and record
                    // count as text, e.g. {"feed_stream_local", "7"} for seven records; the type
                    // is null for profile, POI and topic lists.
                    proxy.sendNotification("SHOW_FEED_LIST_REFRESH_DONE", new String[] { this.feedType, String.valueOf(size) });
                } else {
                    proxy.sendNotification("SHOW_FEED_LIST_LOAD_HISTORY_DONE", this.feedType);
                }
            }

        }
    }

    /**
     * Nulling the local and at-me caches makes their getters build new ones on next use; the
     * profile, POI and topic maps are emptied but kept. Square caches and currentFeedViewRecord
     * are left as they are.
     */
    @Override
    public synchronized void clear() {
        feedListAtMe = null;
        feedListLocal = null;
        this.cleanupProfileFeedCache();
        cleanupPoiFeedCache();
        cleanupTopicFeedCache();
    }

    @Override
    public boolean isMemoryReleased() {

        // Returns true only if one of the three maps is null; clear() empties them without nulling
        // them, so after clear() this still returns false.
        return feedListPois == null || feedListProfiles == null || feedListTopics == null;
    }

}
