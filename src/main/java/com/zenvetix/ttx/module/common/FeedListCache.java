/*
 * Keeps one feed stream in memory in two forms: the raw FeedStreamBean from the server, and a
 * resolved view of it. The raw bean is saved through UrlCacheManager under a key built from the
 * stream name and the session token. handleFeedStream is the entry point: it decides whether an
 * incoming page replaces, is joined to, or is appended after what is held. It then links each
 * record to feeds, pois, coupons, coupon instances, users and topics through the id-keyed tables,
 * and rebuilds feedViewRecordList. The update, like and delete methods edit the beans of
 * currentFeedStream in place and set isDataChanged, which store() checks and clears.
 */
package com.zenvetix.ttx.module.common;

import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FeedViewHelper;
import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.data.feed.Feed;
import com.fenvovel.ttx.data.feed.FeedRecord;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.FeedCommentBean;
import com.fenvovel.ttx.data.protocol.beans.FeedRecordBean;
import com.fenvovel.ttx.data.protocol.beans.FeedStreamBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.TopicBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class FeedListCache
{

    public static final String FEED_STREAM_AT_ME = "feed_stream_at_me";

    public static final String FEED_STREAM_LOCAL = "feed_stream_local";

    /**
     * Base of the cache key: the stream key plus a user id or a city, or the stream key alone,
     * depending on the constructor.
     */
    String name;

    /**
     * The stream that store() serialises and that the update methods edit; it is replaced on the
     * first page and on refresh, but a load-more page is resolved without becoming part of it.
     */
    FeedStreamBean currentFeedStream;

    /**
     * Page size: a page holding exactly this many records sets hasMoreFeeds, and joinFeedStream
     * caps a refreshed stream at this many records.
     */
    protected int requestCount = 20;

    /**
     * Resolved objects keyed by id and filled lazily by the findOrCreate methods, so a feed
     * referenced by several records is built once and shared; the poi, user and coupon tables
     * below work the same way.
     */
    protected Hashtable<Long, Feed> feedTable = new Hashtable<Long, Feed>();

    protected Hashtable<Long, Poi> poiTable = new Hashtable<Long, Poi>();

    protected Hashtable<Long, UserInfo> userInfoTable = new Hashtable<Long, UserInfo>();

    protected Hashtable<Long, Coupon> couponTable = new Hashtable<Long, Coupon>();

    /**
     * Filled through FeedViewHelper.findOrCreateTopic; clear() leaves this table and
     * couponInstTable untouched, so their entries carry over a refresh.
     */
    protected Hashtable<Long, TopicBean> topicTable = new Hashtable<Long, TopicBean>();

    protected Hashtable<Long, CouponInstBean> couponInstTable =
        new Hashtable<Long, CouponInstBean>();

    /**
     * Resolved records in display order across all pages handled since the last clear();
     * mergeResult wraps them into feedViewRecordList.
     */
    List<FeedRecord> feedRecordList = new ArrayList<FeedRecord>();

    /**
     * Null until the first non-empty page is handled and again after clear();
     * getFeedViewRecordList hides the null from callers.
     */
    List<FeedViewRecord> feedViewRecordList;

    /**
     * Starts at the opposite extreme so that the first record's pos becomes both the max and the
     * min.
     */
    long posLocalMax = Long.MIN_VALUE;

    long posLocalMin = Long.MAX_VALUE;

    private boolean hasMoreFeeds;
    
    /**
     * Dirty flag for store(): set by a refresh and by each in-place edit, and cleared once store()
     * has run, whether or not a token allowed the write.
     */
    private boolean isDataChanged;

    /**
     * Unlike the one-argument constructor, this one and the city one leave the stream empty and
     * read nothing from the cache.
     */
    FeedListCache(long userId, String streamKey)
    {
        name = streamKey + "_" + userId;
    }
    
    FeedListCache(String city, String streamKey)
    {
        name = streamKey + "_" + city;
    }

    /**
     * Loads the last stored stream at once, but only when some token exists, since the key
     * includes it; a cache miss gives null bytes and init does nothing.
     */
    FeedListCache(String streamKey)
    {
        name = streamKey;
        if(getSsoToken() != null)
        {
            byte[] raw = UrlCacheManager.getInstance().get(getKey());
            init(raw);
        }
    }
    
    /**
     * Prefers the signed-in token and falls back to the anonymous one, so the cache key differs
     * between a signed-in and an anonymous session; returns null only when both are null.
     */
    private String getSsoToken()
    {
    	String token = ContextManager.getInstance().getSsoToken();
    	if(token == null)
    	{
    		token =  ContextManager.getInstance().getAnonymousSsoToken();
    	}
    	return token;
    }
    
    /**
     * Copies the profile fields onto the first bean in the stream's user list with the same id and
     * marks the stream dirty; users that appear only on load-more pages are not touched, because
     * those beans are not in currentFeedStream.
     */
    public void updateUserInfo(UserInfoBean userInfo)
    {
        if (currentFeedStream == null || userInfo == null) {
            return;
        }
        List<UserInfoBean> userList = currentFeedStream.getUserList();
        for (UserInfoBean user : userList) {
            if (userInfo.getUserId() == user.getUserId())
            {
            	user.setPhoto(userInfo.getPhoto());
                user.setNickName(userInfo.getNickName());
                user.setSex(userInfo.getSex());
                user.setEmail(userInfo.getEmail());
                user.setMobile(userInfo.getMobile());
                user.setCity(userInfo.getCity());
                user.setAlias(userInfo.getAlias());
                user.setSpellName(userInfo.getSpellName());
                
                isDataChanged = true;
                return;
            }
        }
    }
    
    /**
     * Sets both counts on the first matching feed bean; if no bean matches, the dirty flag stays
     * as it was.
     */
    public void updateCommentCount(long feedId, long commentCount, long forwardCount)
    {
        if (currentFeedStream == null) {
            return;
        }
        List<FeedBean> feedList = currentFeedStream.getFeedList();
        for (FeedBean feed : feedList)
        {
            if (feed.getId() == feedId) {
                feed.setCommentCount(commentCount);
                feed.setForwardCount(forwardCount);
                
                isDataChanged = true;
                
                return;
            }
        }
    }
    
    /**
     * Marks the bean liked and sets the count the caller passes; disLikeFeed below only clears the
     * flag and leaves the count alone.
     */
    public void likeFeed(long feedId, long likeCount)
    {
        if (currentFeedStream == null) {
            return;
        }
        List<FeedBean> feedList = currentFeedStream.getFeedList();
        for (FeedBean feed : feedList)
        {
            if (feed.getId() == feedId) {
                feed.setIsLiked(true);
                feed.setLikeCount(likeCount);
                isDataChanged = true;
                return;
            }
        }
    }

    public void disLikeFeed(long feedId)
    {
        if (currentFeedStream == null) {
            return;
        }
        List<FeedBean> feedList = currentFeedStream.getFeedList();
        for (FeedBean feed : feedList)
        {
            if (feed.getId() == feedId)
            {
                feed.setIsLiked(false);
                isDataChanged = true;
                return;
            }
        }
    }

    /**
     * Removes the feed from the four lists that hold it: the record and feed beans of
     * currentFeedStream, which are persisted, and feedRecordList and feedViewRecordList, which are
     * not. Each loop removes through the list rather than the iterator, so it must break right
     * after the removal, and only the first match in each list goes.
     */
    public void delete(long feedId)
    {
        if (currentFeedStream == null) {
            return;
        }
        List<FeedRecordBean> recordList = currentFeedStream.getRecordList();
        Iterator<FeedRecordBean> iterator = recordList.iterator();
        while (iterator.hasNext())
        {
            FeedRecordBean record = iterator.next();
            if (record.getFeedId() == feedId)
            {
                recordList.remove(record);
                isDataChanged = true;
                break;
            }
        }
        List<FeedBean> feedList = currentFeedStream.getFeedList();
        Iterator<FeedBean> feedIterator = feedList.iterator();
        while (feedIterator.hasNext())
        {
            FeedBean feedBean = feedIterator.next();
            if (feedBean.getId() == feedId)
            {
                feedList.remove(feedBean);
                isDataChanged = true;
                break;
            }
        }
        Iterator<FeedRecord> iterator2 = feedRecordList.iterator();
        while (iterator2.hasNext())
        {
            FeedRecord feedRecord = iterator2.next();
            // Matches on the record's own feed id, so a record that forwards this feed as its
            // original stays in the list.
            if (feedRecord.getFeedRecordBean().getFeedId() == feedId)
            {
                feedRecordList.remove(feedRecord);
                break;
            }
        }
        Iterator<FeedViewRecord> iterator3 = feedViewRecordList.iterator();
        while (iterator3.hasNext())
        {
            FeedViewRecord feedViewRecord = iterator3.next();
            // Compares the record's own feed id rather than getFeed(), which would return the
            // original feed for a forward.
            if (feedViewRecord.getFeedRecord().getFeedRecordBean().getFeedId() == feedId)
            {
                feedViewRecordList.remove(feedViewRecord);
                break;
            }
        }
    }

    public boolean hasMoreFeeds()
    {
        return hasMoreFeeds;
    }
    
    /**
     * Before the first page this returns a new empty list each time, so anything added to it is
     * not held here.
     */
    public List<FeedViewRecord> getFeedViewRecordList()
    {
        if (feedViewRecordList == null) {
            return new ArrayList<FeedViewRecord>();
        }
        return feedViewRecordList;
    }

    /**
     * Holds authors, type "4" referenced users and comment authors resolved since the last
     * clear(); returns null for any other id.
     */
    public UserInfo getUserInfo(long userId)
    {
        return userInfoTable.get(userId);
    }
    
    /**
     * For example, name "feed_stream_local" with token t gives "feed_stream_local_t"; once the
     * token changes, entries stored under the old key are no longer read.
     */
    private String getKey()
    {
        return name + "_" + getSsoToken();
    }

    /**
     * Decodes the stored bytes as UTF-8 JSON and replays them through handleFeedStream with
     * isRefresh false, so loading from the cache does not by itself mark the data dirty.
     */
    private void init(byte[] raw)
    {
        if (raw != null)
        {
            try
            {
                FeedStreamBean feedStreamBean =
                    JsonSerializer.getInstance().fromJsonString(new String(raw, "UTF-8"),
                        FeedStreamBean.class);
                handleFeedStream(feedStreamBean, false);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes only when a stream exists and has changed; the whole of currentFeedStream is
     * serialised, so load-more pages handled since are not in the stored copy.
     */
    protected void store()
    {
        if (currentFeedStream != null  && isDataChanged) {
            byte[] raw = JsonSerializer.getInstance().toJson(currentFeedStream).getBytes();
            String token = getSsoToken();
            if(token != null)
            {
            	UrlCacheManager.getInstance().put(getKey(), raw);
            }
            isDataChanged = false;
        }
    }
    
    /**
     * Resets the resolved state before a new head stream is processed; the raw currentFeedStream
     * itself is left as it is.
     */
    protected void clear()
    {
        feedRecordList.clear();
        feedViewRecordList = null;
        feedTable.clear();
        poiTable.clear();
        userInfoTable.clear();
        couponTable.clear();
        posLocalMax = Long.MIN_VALUE;
        posLocalMin = Long.MAX_VALUE;
    }

    /**
     * A non-empty page takes one of three paths. With no stream yet, it becomes currentFeedStream.
     * On refresh, it is joined in front of the old records and becomes currentFeedStream.
     * Otherwise it is a load-more page, resolved on its own and appended to feedRecordList without
     * touching currentFeedStream. The first two paths call clear() and rebuild everything from the
     * resulting stream.
     */
    public void handleFeedStream(FeedStreamBean newFeedStream, boolean isRefresh)
    {

        FeedStreamBean tmpFeedStream = null;
        // An empty page on refresh changes nothing; on load-more or on a cache load it ends
        // paging.
        if (newFeedStream.getRecordList().size() == 0)
        {
            //if init -- no more, no init -- no change 
        	if(isRefresh == false)
        	{
        		hasMoreFeeds = false;
        	}
            
        }
        else
        {
            // Only ever raises the flag: an earlier unsaved edit stays dirty even when this call
            // is not a refresh.
            if (isDataChanged == false)
            {
                isDataChanged = isRefresh;
            }
            if (currentFeedStream == null)
            {
                currentFeedStream = newFeedStream;
                tmpFeedStream = currentFeedStream;

                clear();
                // sync 成功之后立即生效（无论是否是loadmore）
                hasMoreFeeds = (tmpFeedStream.getRecordList().size() == requestCount);
            }
            else if (isRefresh)
            {
                // For example, with requestCount 20, 5 new records and 30 held ones give 5 + 15 =
                // 20 records, so hasMoreFeeds is true afterwards.
                currentFeedStream = joinFeedStream(currentFeedStream, newFeedStream);
                tmpFeedStream = currentFeedStream;

                // Must come after the join: feedTable is wiped so that every Feed is rebuilt from
                // the joined stream's beans rather than kept from before.
                clear();
                // sync 成功之后立即生效（无论是否是loadmore）
                hasMoreFeeds = (tmpFeedStream.getRecordList().size() == requestCount);
            }
            else
            {
                // Feeds already in feedTable from earlier pages are reused here rather than
                // rebuilt from this page's beans.
                tmpFeedStream = newFeedStream;
                hasMoreFeeds = (tmpFeedStream.getRecordList().size() == requestCount);
            }

            List<FeedRecordBean> records = tmpFeedStream.getRecordList();

            for (int i = 0; i < records.size(); i++)
            {
                FeedRecordBean recordBean = records.get(i);
                FeedRecord feedRecord = new FeedRecord(recordBean);
                long feedId = recordBean.getFeedId();
                // A record whose feed bean is missing from the page gets null and is skipped, so
                // it never reaches feedRecordList or the position range.
                Feed feed = findOrCreateFeed(feedId, tmpFeedStream.getFeedList());
                if (feed != null)
                {
                    feedRecord.setFeed(feed);
                    String referenceType = feed.getFeedBean().getReferenceType();
                    long referenceId = feed.getFeedBean().getReferenceId();
                    // Reference types as handled below: "2" links an original feed, "0" a poi, "1"
                    // a coupon wrapped in a new CouponInstBean, "3" a coupon instance and "4" a
                    // user; any other value sets no reference target.
                    if ("2".equals(referenceType))
                    {
                        Feed originalFeed =
                            findOrCreateFeed(referenceId, tmpFeedStream.getFeedList());
                        if (originalFeed != null)
                        {
                            originalFeed.setTopic(FeedViewHelper.findOrCreateTopic(originalFeed
                                .getFeedBean().getTopicId(), tmpFeedStream.getTopicList(),
                                topicTable));
                        }
                        // Set even when null, so a forward whose original is missing from the page
                        // is treated by FeedViewRecord as a plain record.
                        feedRecord.setOriginalFeed(originalFeed);
                    }
                    else if ("0".equals(referenceType))
                    {
                        Poi poi = findOrCreatePoi(referenceId, tmpFeedStream.getPoiList());
                        feed.setReferenceTarget(poi);
                    }
                    else if ("1".equals(referenceType))
                    {
                        Coupon coupon =
                            findOrCreateCoupon(referenceId, tmpFeedStream.getCouponList());
                        if (coupon != null)
                        {
                            // A fresh instance is built for each feed, so two feeds referencing
                            // the same coupon do not share one CouponInstBean; CouponManager picks
                            // its poi from the feed's own lat and lon among the coupon's pois.
                            CouponInstBean couponInst = new CouponInstBean();
                            couponInst.setCouponJson(coupon.getCouponBean());
                            couponInst.setPoiInfo(CouponManager.getPoiForCoupon(feed.getFeedBean()
                                .getLat(), feed.getFeedBean().getLon(), coupon.getCouponBean()
                                .getPois()));
                            feed.setReferenceTarget(couponInst);
                        }
                    }
                    else if ("3".equals(referenceType))
                    {
                        CouponInstBean couponInst =
                            findOrCreateCouponInst(referenceId,
                                tmpFeedStream.getCouponInstList(), tmpFeedStream.getPoiList(),
                                tmpFeedStream.getCouponList());
                        feed.setReferenceTarget(couponInst);
                    }
                    else if ("4".equals(referenceType))
                    {
                        UserInfo foUser =
                            FeedViewHelper.findOrCreateUser(feed.getFeedBean().getReferenceId(),
                                tmpFeedStream.getUserList(), userInfoTable);
                        feed.setReferenceTarget(foUser);
                    }
                    // The author is resolved for every found feed, whatever its reference type.
                    UserInfo userInfo =
                        FeedViewHelper.findOrCreateUser(feed.getFeedBean().getUserId(),
                            tmpFeedStream.getUserList(), userInfoTable);
                    feed.setUserInfo(userInfo);

                    feed.setTopic(FeedViewHelper.findOrCreateTopic(feed.getFeedBean().getTopicId(),
                        tmpFeedStream.getTopicList(), topicTable));

                    // Comment authors are only registered in userInfoTable so that getUserInfo can
                    // find them later; the returned user is not kept.
                    List<FeedCommentBean> commentList = feed.getFeedBean().getCommentList();
                    if (commentList != null)
                    {
                        for (FeedCommentBean comment : commentList)
                        {
                            long commentUserId = comment.getUserId();
                            FeedViewHelper.findOrCreateUser(commentUserId,
                                tmpFeedStream.getUserList(), userInfoTable);

                        }
                    }

                    // The original feed gets the same poi, coupon and coupon-instance handling,
                    // but types "2" and "4" are not followed, so only one level of forwarding is
                    // resolved.
                    Feed tmpOriginalFeed = feedRecord.getOriginalFeed();
                    if (tmpOriginalFeed != null)
                    {
                        long refId = tmpOriginalFeed.getFeedBean().getReferenceId();
                        String refrenceType = tmpOriginalFeed.getFeedBean().getReferenceType();
                        if ("0".equals(refrenceType))
                        {
                            Poi poi = findOrCreatePoi(refId, tmpFeedStream.getPoiList());
                            tmpOriginalFeed.setReferenceTarget(poi);
                        }
                        else if ("1".equals(refrenceType))
                        {
                            Coupon coupon = findOrCreateCoupon(refId, tmpFeedStream.getCouponList());
                            if (coupon != null)
                            {
                                CouponInstBean couponInst = new CouponInstBean();
                                couponInst.setCouponJson(coupon.getCouponBean());
                                couponInst.setPoiInfo(CouponManager.getPoiForCoupon(tmpOriginalFeed
                                    .getFeedBean().getLat(), tmpOriginalFeed.getFeedBean().getLon(),
                                    coupon.getCouponBean().getPois()));
                                tmpOriginalFeed.setReferenceTarget(couponInst);
                            }
                        }
                        else if ("3".equals(refrenceType))
                        {
                            CouponInstBean couponInst =
                                findOrCreateCouponInst(refId, tmpFeedStream.getCouponInstList(),
                                    tmpFeedStream.getPoiList(), tmpFeedStream.getCouponList());
                            tmpOriginalFeed.setReferenceTarget(couponInst);
                        }
                        UserInfo forwardUser =
                            FeedViewHelper.findOrCreateUser(tmpOriginalFeed.getFeedBean()
                                .getUserId(), tmpFeedStream.getUserList(), userInfoTable);
                        tmpOriginalFeed.setUserInfo(forwardUser);
                    }
                    // Added only after full resolution, so feedRecordList never holds a record
                    // without a feed.
                    feedRecordList.add(feedRecord);

                    // Tracks the pos range of the records shown: positions 9, 7, 8 give max 9 and
                    // min 7.
                    long pos = recordBean.getPos();
                    if (pos > posLocalMax)
                    {
                        posLocalMax = pos;
                    }
                    if (pos < posLocalMin)
                    {
                        posLocalMin = pos;
                    }

                }
            }

            // Rebuilds the whole view list from feedRecordList, so earlier pages keep their place
            // and the new records follow them.
            mergeResult();
        }
    }

    /**
     * Each FeedViewRecord reads its record's feed when it is built; only records with a resolved
     * feed are in feedRecordList, so that feed is never null here.
     */
    private void mergeResult()
    {
        feedViewRecordList = new ArrayList<FeedViewRecord>();
        for (int i = 0; i < feedRecordList.size(); i++)
        {
            FeedRecord feedRecord = feedRecordList.get(i);
            FeedViewRecord viewRecord = new FeedViewRecord(feedRecord);
            feedViewRecordList.add(viewRecord);
        }
    }

    /**
     * Mutates and returns feedStream2, the new page. Up to requestCount minus its size records
     * from the front of feedStream1 are appended after its own records. Feeds, pois, coupons,
     * coupon instances and users from feedStream1 are added where no entry with the same id is
     * present yet.
     */
    private FeedStreamBean joinFeedStream(FeedStreamBean feedStream1, FeedStreamBean feedStream2)
    {
        int count2 = feedStream2.getRecordList().size();
        int count1 = feedStream1.getRecordList().size();
        // If the new page is already full, this is zero or negative: nothing from the old stream
        // is kept, and its side lists are not merged either.
        int needRequestCount = requestCount - count2;
        if (count1 < needRequestCount)
        {
            needRequestCount = count1;
        }
        if (needRequestCount > 0)
        {
            List<FeedRecordBean> recordList1 = feedStream1.getRecordList();
            List<FeedRecordBean> recordList2 = feedStream2.getRecordList();
            for (int i = 0; i < needRequestCount; i++)
            {
                recordList2.add(recordList1.get(i));
            }

            List<FeedBean> feedList1 = feedStream1.getFeedList();
            List<FeedBean> feedList2 = feedStream2.getFeedList();
            for (int i = 0; i < feedList1.size(); i++)
            {
                FeedBean feedBean1 = feedList1.get(i);
                boolean hasFound = false;
                for (FeedBean feedBean2 : feedList2)
                {
                    if (feedBean2.getId() == feedBean1.getId())
                    {
                        hasFound = true;
                        break;
                    }
                }
                if (!hasFound)
                {
                    feedList2.add(feedBean1);
                }
            }

            List<PoiBean> poiList1 = feedStream1.getPoiList();
            List<PoiBean> poiList2 = feedStream2.getPoiList();
            for (int i = 0; i < poiList1.size(); i++)
            {
                PoiBean poiBean1 = poiList1.get(i);
                boolean hasFound = false;
                for (PoiBean poiBean2 : poiList2)
                {
                    // Two pois count as the same only when both id and TnPoiId match, while
                    // findOrCreatePoi keys on the id alone.
                    if (poiBean2.getId() == poiBean1.getId()
                        && poiBean2.getTnPoiId() == poiBean1.getTnPoiId())
                    {
                        hasFound = true;
                    }
                }

                if (!hasFound)
                {
                    poiList2.add(poiBean1);
                }
            }

            List<CouponBean> couponList1 = feedStream1.getCouponList();
            List<CouponBean> couponList2 = feedStream2.getCouponList();
            // The coupon and coupon-instance lists of the old stream are checked for null, while
            // its feed, poi and user lists are not.
            if (couponList1 != null)
            {
                for (int i = 0; i < couponList1.size(); i++)
                {
                    CouponBean couponBean1 = couponList1.get(i);
                    boolean hasFound = false;
                    for (CouponBean couponBean2 : couponList2)
                    {
                        if (couponBean2.getId() == couponBean1.getId())
                        {
                            hasFound = true;
                        }
                    }
                    if (!hasFound)
                    {
                        couponList2.add(couponBean1);
                    }
                }
            }

            List<CouponInstBean> couponInstList1 = feedStream1.getCouponInstList();
            List<CouponInstBean> couponInstList2 = feedStream2.getCouponInstList();
            if (couponInstList1 != null)
            {
                for (int i = 0; i < couponInstList1.size(); i++)
                {
                    CouponInstBean couponInst1 = couponInstList1.get(i);
                    boolean hasFound = false;
                    for (CouponInstBean couponInst2 : couponInstList2)
                    {
                        if (couponInst2.getId() == couponInst1.getId())
                        {
                            hasFound = true;
                        }
                    }
                    if (!hasFound)
                    {
                        couponInstList2.add(couponInst1);
                    }
                }
            }

            List<UserInfoBean> userList1 = feedStream1.getUserList();
            List<UserInfoBean> userList2 = feedStream2.getUserList();
            for (int i = 0; i < userList1.size(); i++)
            {
                UserInfoBean userInfo1 = userList1.get(i);
                boolean hasFound = false;
                for (UserInfoBean userInfo2 : userList2)
                {
                    if (userInfo2.getUserId() == userInfo1.getUserId())
                    {
                        hasFound = true;
                    }
                }
                if (!hasFound)
                {
                    userList2.add(userList1.get(i));
                }
            }
        }
        return feedStream2;
    }

    /**
     * Looks the id up in feedTable first and otherwise scans the page's beans; a hit is cached,
     * while a miss returns null and is not cached, so a later page can still supply that feed.
     */
    private Feed findOrCreateFeed(long feedId, List<FeedBean> feedList)
    {
        Feed feed = null;
        if (!feedTable.containsKey(feedId))
        {
            for (int i = 0; i < feedList.size(); i++)
            {
                FeedBean feedBean = feedList.get(i);
                if (feedBean.getId() == feedId)
                {
                    feed = new Feed();
                    feed.setFeedBean(feedBean);
                    feedTable.put(feedId, feed);
                    break;
                }
            }
        }
        else
        {
            feed = feedTable.get(feedId);
        }

        return feed;
    }

    /**
     * Same lookup as findOrCreateFeed, keyed by poi id only.
     */
    private Poi findOrCreatePoi(long poiId, List<PoiBean> poiList)
    {
        Poi poi = null;
        if (!poiTable.containsKey(poiId))
        {
            for (int i = 0; i < poiList.size(); i++)
            {
                PoiBean poiBean = poiList.get(i);
                if (poiBean.getId() == poiId)
                {
                    poi = new Poi(poiBean);
                    poiTable.put(poiId, poi);
                    break;
                }
            }
        }
        else
        {
            poi = poiTable.get(poiId);
        }
        return poi;
    }

    /**
     * Same lookup for coupons; the list is read only when the id is not yet cached.
     */
    private Coupon findOrCreateCoupon(long couponId, List<CouponBean> couponList)
    {
        Coupon coupon = null;
        if (!couponTable.containsKey(couponId))
        {
            for (int i = 0; i < couponList.size(); i++)
            {
                CouponBean couponBean = couponList.get(i);
                if (couponBean.getId() == couponId)
                {
                    coupon = new Coupon(couponBean);
                    couponTable.put(couponId, coupon);
                    break;
                }
            }
        }
        else
        {
            coupon = couponTable.get(couponId);
        }
        return coupon;
    }

    /**
     * Unlike the other lookups, this one accepts a null instance list and caches an instance only
     * when its coupon resolves. The found bean itself is filled in with poi and coupon data and
     * stored, not a new object.
     */
    private CouponInstBean findOrCreateCouponInst(long couponInstId,
                                                  List<CouponInstBean> couponInstList,
                                                  List<PoiBean> poiList, List<CouponBean> couponList)
    {
        CouponInstBean couponInst = null;
        if (couponInstTable.containsKey(couponInstId))
        {
            couponInst = couponInstTable.get(couponInstId);
        }
        else if (couponInstList != null)
        {
            for (int i = 0; i < couponInstList.size(); i++)
            {
                CouponInstBean couponInstBean = couponInstList.get(i);
                if (couponInstBean.getId() == couponInstId)
                {
                    long poiId = couponInstBean.getPoiId();
                    long couponId = couponInstBean.getCouponId();

                    Poi poi = findOrCreatePoi(poiId, poiList);
                    Coupon coupon = findOrCreateCoupon(couponId, couponList);
                    if (coupon != null)
                    {
                        // A poi found in neither poiTable nor poiList leaves the poi info null.
                        couponInstBean.setPoiInfo(poi != null ? poi.getPoiBean() : null);
                        couponInstBean.setCouponJson(coupon.getCouponBean());
                        couponInstTable.put(couponInstId, couponInstBean);
                        couponInst = couponInstBean;
                    }
                    // The first bean with a matching id ends the search even when its coupon is
                    // missing; in that case null is returned and nothing is cached.
                    break;
                }
            }
        }

        return couponInst;
    }

}
