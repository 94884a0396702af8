/*
 * Keeps the records of a moments feed stream ready for display and persists the raw stream as JSON
 * in UrlCacheManager under a key built from the cache name and the current SSO token. The
 * constructor reads any stored bytes and replays them through handleFeedStream. That method
 * resolves each record's feed, author, topic, comment users and referenced target (POI, hotspot,
 * coupon, coupon instance, user or original feed) against lookup tables filled from the stream's
 * side lists. clear() resets the display list and several tables before a rebuild, and store()
 * writes the current stream back only after a refresh or a user-info update has marked it changed.
 */
package com.zenvetix.ttx.module.moment;

import com.zenvetix.ttx.module.common.CouponManager;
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
import com.fenvovel.ttx.data.protocol.beans.HotspotBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.TopicBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 *	Cache of the moments feed stream, persisted per SSO token.
 */
public class TTXMomentsCache {
    /**
     * Default page size: requestCount starts here, and a page holding exactly this many records is
     * read as a sign that more may follow.
     */
    public static final int MAX_MOMENTS_COUNT = 20;

    /**
     * Set by handleFeedStream: true when the last handled page had exactly requestCount records,
     * false for a shorter page or an empty non-refresh page.
     */
    private boolean hasMoreMoments;
    /**
     * Marks that currentFeedStream differs from what is stored. Only a refresh or updateUserInfo
     * sets it, so replaying stored data in the constructor does not cause a rewrite, and store()
     * resets it.
     */
    private boolean isDataChanged;
    /*package*/ long posLocalMax = Long.MIN_VALUE;
    /*package*/ long posLocalMin = Long.MAX_VALUE;

    /**
     * Expected page size used both for hasMoreMoments and as the target length when joinFeedStream
     * tops up a short refreshed page.
     */
    protected int requestCount = MAX_MOMENTS_COUNT;

    /**
     * Display model rebuilt by handleFeedStream: one FeedRecord per record bean whose feed was
     * found in the stream's feed list.
     */
    private List<FeedRecord> feedRecordList = null;
    /**
     * Lookup tables keyed by id, filled by the findOrCreate helpers while records are resolved.
     */
    protected Hashtable<Long, Feed> feedTable = null;
    protected Hashtable<Long, Poi> poiTable = null;
    protected Hashtable<Long, UserInfo> userInfoTable = null;
    protected Hashtable<Long, HotspotBean> hotspotTable = null;
    protected Hashtable<Long, Coupon> couponTable = null;
    protected Hashtable<Long, TopicBean> topicTable = null;
    protected Hashtable<Long, CouponInstBean> couponInstTable = null;

    private String name;
    /**
     * The raw stream that store() serialises. Removals and user updates edit it in place so that
     * the persisted copy matches the display.
     */
    private FeedStreamBean currentFeedStream;
    /**
     * Becomes true on the first handleFeedStream call with isRefresh set, even if that page was
     * empty.
     */
    private boolean isEverRefreshed = false;

    /**
     * Package-private: instances are created only from this package. The tables must exist before
     * init runs, because replaying stored data fills them.
     */
    TTXMomentsCache(String name) {
        feedRecordList = new ArrayList<FeedRecord>();
        feedTable = new Hashtable<Long, Feed>();
        poiTable = new Hashtable<Long, Poi>();
        userInfoTable = new Hashtable<Long, UserInfo>();
        hotspotTable = new Hashtable<Long, HotspotBean>();
        couponTable = new Hashtable<Long, Coupon>();
        topicTable = new Hashtable<Long, TopicBean>();
        couponInstTable = new Hashtable<Long, CouponInstBean>();

        this.name = name;

        // The stored copy is looked up under name_token, for example "moments_abc" for name
        // "moments" and token "abc", so each logged-in or anonymous identity has its own entry.
        String esToken = getSsoToken();

        if (esToken != null) {
            byte[] data = UrlCacheManager.getInstance().get(getKey());
            // Replays as a non-refresh page, so isDataChanged stays false and hasMoreMoments
            // reflects the stored page size.
            init(data);
        }

    }

    private String getSsoToken() {
        String token = ContextManager.getInstance().getSsoToken();

        // A logged-in token takes precedence; the anonymous token is used only when no logged-in
        // token is present.
        return (token != null) ? (token) : (ContextManager.getInstance().getAnonymousSsoToken());
    }


    private String getKey() {
        return this.name + "_" + getSsoToken();
    }

    private void init(byte[] data) {
        if (data != null) {
            try {
                // Stored bytes are decoded as UTF-8 before JSON parsing into a FeedStreamBean.
                FeedStreamBean feedStream = JsonSerializer.getInstance().fromJsonString(new String(data, "UTF-8"), FeedStreamBean.class);
                handleFeedStream(feedStream, false);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public Hashtable<Long, UserInfo> getUserInfoTable() {
        return userInfoTable;
    }

    public boolean hasMoreMoments() {
        return hasMoreMoments;
    }

    public List<FeedRecord> getFeedRecordList() {
        return feedRecordList;
    }

    /**
     * Removes the first record with this feed id from the display list and from the raw stream.
     * isDataChanged is not set, so the removal reaches storage only when a later change triggers
     * store().
     */
    public void removeMomentFromCache(long id) {
        int count = feedRecordList.size();
        for (int i = 0; i < count; i++) {
            FeedRecord fr = feedRecordList.get(i);
            if (fr.getFeed().getFeedBean().getId() == id) {
                feedRecordList.remove(i);
                break;
            }
        }

        if (currentFeedStream != null) {
            List<FeedRecordBean> records = currentFeedStream.getRecordList();
            count = records.size();
            for (int i = 0; i < count; i++) {
                FeedRecordBean frb = records.get(i);
                if (frb.getFeedId() == id) {
                    records.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds or extends the display model from one page. A refresh, or a first page when nothing
     * is cached, replaces currentFeedStream, clears the tables and rebuilds from scratch. A later
     * non-refresh page is appended to feedRecordList while currentFeedStream is left as it was, so
     * store() keeps persisting only the first page.
     */
    public void handleFeedStream(FeedStreamBean feedStream, boolean isRefresh) {

        if (isRefresh) {
            this.isEverRefreshed = true;
        }

        // An empty or missing page ends the call early. On a non-refresh load it means paging has
        // reached the end; on a refresh it leaves the existing data untouched.
        if ((feedStream == null) || (feedStream.getRecordList() == null) || (feedStream.getRecordList().size() == 0)) {
            if (!isRefresh) {
                hasMoreMoments = false;
            }
            return;
        }

        // Once set, the flag stays true until store() runs, even if later pages are non-refresh.
        if (!isDataChanged) {
            isDataChanged = isRefresh;
        }

        /*cache for display UI*/
        if (isRefresh) {
            // Dropping the current stream makes a refresh always take the replace branch below.
            this.currentFeedStream = null;
        }

        if (currentFeedStream == null) {

            this.currentFeedStream = feedStream;
            feedStream = currentFeedStream;
            clear();
            // For example, with requestCount 20, a page of 20 records gives true and a page of 13
            // gives false.
            hasMoreMoments = feedStream.getRecordList().size() == requestCount;

        } else {

            if (isRefresh) {
                // Only the else branch of the outer test can reach this, and there
                // currentFeedStream is non-null, so isRefresh is false at this point.
                this.currentFeedStream = joinFeedStream(this.currentFeedStream, feedStream);
                feedStream = currentFeedStream;
                clear();
                hasMoreMoments = feedStream.getRecordList().size() == requestCount;
            } else {
                hasMoreMoments = feedStream.getRecordList().size() == requestCount;
            }
        }
        // On a replace this is the new current stream; on an appended page it is the incoming
        // page. Either way, all lookups below use that stream's side lists.
        List<FeedRecordBean> recordBeanList = feedStream.getRecordList();

        //update Cache Object and UI data model
        for (int i = 0; i < recordBeanList.size(); i++) {
            FeedRecordBean recordBean = recordBeanList.get(i);
            FeedRecord record = new FeedRecord(recordBean);
            long feedId = recordBean.getFeedId();
            // A record whose feed id is not in the stream's feed list gets a null feed and is
            // skipped entirely: it is not added and does not move the position bounds.
            Feed feed = findOrCreateFeed(feedId, feedStream.getFeedList());

            if (feed != null) {
                record.setFeed(feed);

                String referType = feed.getFeedBean().getReferenceType();
                long referId = feed.getFeedBean().getReferenceId();

                // Reference type codes as handled here: "0" POI, "1" coupon, "2" original
                // (reposted) feed, "3" coupon instance, "4" user, "5" hotspot. Any other code
                // leaves the reference target unset.
                if ("2".equals(referType)) {//original feed
                    Feed originalFeed = findOrCreateFeed(referId, feedStream.getFeedList());
                    if (originalFeed != null) {
                        originalFeed.setTopic(FeedViewHelper.findOrCreateTopic(originalFeed.getFeedBean().getTopicId(), feedStream.getTopicList(), topicTable));
                    }

                    record.setOriginalFeed(originalFeed);
                } else if ("0".equals(referType)) {//poi
                    Poi poi = findOrCreatePoi(referId, feedStream.getPoiList());
                    feed.setReferenceTarget(poi);
                } else if ("5".equals(referType)) {//hotspot
                    HotspotBean hotspotBean = findOrCreateHotspot(referId, feedStream.getHotspotList());
                    feed.setReferenceTarget(hotspotBean);
                } else if ("1".equals(referType)) {//coupon
                    Coupon coupon = findOrCreateCoupon(referId, feedStream.getCouponList());
                    if (coupon != null) {
                        // A plain coupon is wrapped in a fresh CouponInstBean, and CouponManager
                        // chooses which of the coupon's POIs to show based on the feed's latitude
                        // and longitude.
                        CouponInstBean couponInstBean = new CouponInstBean();
                        couponInstBean.setCouponJson(coupon.getCouponBean());
                        couponInstBean.setPoiInfo(CouponManager.getPoiForCoupon(feed.getFeedBean().getLat(), feed.getFeedBean().getLon(), coupon.getCouponBean().getPois()));
                        feed.setReferenceTarget(couponInstBean);
                    }
                } else if ("3".equals(referType)) {//couponInst
                    CouponInstBean couponInst = findOrCreateCouponInst(referId, feedStream.getCouponInstList(), feedStream.getPoiList(), feedStream.getCouponList());
                    feed.setReferenceTarget(couponInst);
                } else if ("4".equals(referType)) {//user
                    feed.setReferenceTarget(FeedViewHelper.findOrCreateUser(feed.getFeedBean().getReferenceId(), feedStream.getUserList(), userInfoTable));
                }

                feed.setUserInfo(FeedViewHelper.findOrCreateUser(feed.getFeedBean().getUserId(), feedStream.getUserList(), userInfoTable));
                feed.setTopic(FeedViewHelper.findOrCreateTopic(feed.getFeedBean().getTopicId(), feedStream.getTopicList(), topicTable));

                List<FeedCommentBean> commentList = feed.getFeedBean().getCommentList();
                if (commentList != null) {
                    for (FeedCommentBean comment : commentList) {
                        UserInfo userInfo = FeedViewHelper.findOrCreateUser(comment.getUserId(), feedStream.getUserList(), userInfoTable);
                        comment.setUserInfo(userInfo);

                        UserInfo replyUserInfo = FeedViewHelper.findOrCreateUser(comment.getReplyUserId(), feedStream.getUserList(), userInfoTable);
                        comment.setReplyUserInfo(replyUserInfo);
                    }
                }

                List<Long> likeUsers = feed.getFeedBean().getLikeUsers();
                if (likeUsers != null) {
                    for (Long likeUserId : likeUsers) {
                        // The returned UserInfo is discarded. The call is made only for its effect
                        // on userInfoTable, which the display code can read through
                        // getUserInfoTable.
                        FeedViewHelper.findOrCreateUser(likeUserId, feedStream.getUserList(), userInfoTable);
                    }
                }

                Feed of = record.getOriginalFeed();
                // The original feed of a repost gets its own reference target and author resolved.
                // Its types "2" and "4" are not handled, so nested reposts and user targets stay
                // unresolved at this level.
                if (of != null) {
                    long referId1 = of.getFeedBean().getReferenceId();
                    String referType1 = of.getFeedBean().getReferenceType();

                    if ("0".equals(referType1)) {
                        Poi poi = findOrCreatePoi(referId1, feedStream.getPoiList());
                        of.setReferenceTarget(poi);
                    } else if ("5".equals(referType1)) {
                        HotspotBean hotspot = findOrCreateHotspot(referId1, feedStream.getHotspotList());
                        of.setReferenceTarget(hotspot);
                    } else if ("1".equals(referType1)) {
                        Coupon coupon = findOrCreateCoupon(referId1, feedStream.getCouponList());
                        if (coupon != null) {
                            CouponInstBean couponInstBean = new CouponInstBean();
                            couponInstBean.setCouponJson(coupon.getCouponBean());
                            couponInstBean.setPoiInfo(CouponManager.getPoiForCoupon(of.getFeedBean().getLat(), of.getFeedBean().getLon(), coupon.getCouponBean().getPois()));
                            of.setReferenceTarget(couponInstBean);
                        }
                    } else if ("3".equals(referType1)) {//couponInst
                        CouponInstBean couponInst = findOrCreateCouponInst(referId1, feedStream.getCouponInstList(), feedStream.getPoiList(), feedStream.getCouponList());
                        of.setReferenceTarget(couponInst);
                    }

                    of.setUserInfo(FeedViewHelper.findOrCreateUser(of.getFeedBean().getUserId(), feedStream.getUserList(), userInfoTable));
                }

                feedRecordList.add(record);

                // Tracks the range of record positions seen since the last clear(). For example,
                // positions 105, 98 and 110 give posLocalMax 110 and posLocalMin 98.
                long posTmp = recordBean.getPos();
                if (posTmp > posLocalMax) {
                    posLocalMax = posTmp;
                }
                if (posTmp < posLocalMin) {
                    posLocalMin = posTmp;
                }
            }
        }
    }

    /**
     * Empties the display list and the feed, POI, user and coupon tables. The hotspot, topic and
     * coupon-instance tables keep their entries across rebuilds.
     */
    protected void clear() {
        feedRecordList.clear();
        feedTable.clear();
        poiTable.clear();
        userInfoTable.clear();
        couponTable.clear();

        // Sentinel values, so the first record handled afterwards sets both bounds.
        posLocalMax = Long.MIN_VALUE;
        posLocalMin = Long.MAX_VALUE;
    }

    /**
     * Persists the current feed stream if it changed.
     */
    protected void store() {
        if (this.currentFeedStream == null) return;

        if (isDataChanged) {
            byte[] data = JsonSerializer.getInstance().toJson(currentFeedStream).getBytes();
            // The token decides whether anything is written, but isDataChanged is reset either
            // way, so a change made with no token is not written by a later store().
            String key = getSsoToken();
            if (key != null) {
                UrlCacheManager.getInstance().put(getKey(), data);
            }

            isDataChanged = false;
        }
    }

    /**
     * Scans feedBeanList for the first bean with this id, wraps it in a new Feed, records it in
     * feedTable and returns it. Returns null when the list has no such id.
     */
    private Feed findOrCreateFeed(long feedId, List<FeedBean> feedBeanList) {
        if (!feedTable.contains(feedId)) {
            Feed r = null;
            for (int i = 0; i < feedBeanList.size(); i++) {
                FeedBean feedBean = feedBeanList.get(i);
                if (feedBean.getId() == feedId) {
                    r = new Feed();
                    r.setFeedBean(feedBean);
                    feedTable.put(feedId, r);
                    return r;
                }
            }
            return r;
        } else {
            return feedTable.get(feedId);
        }
    }

    /**
     * Same lookup pattern for POIs: the first matching PoiBean is wrapped in a Poi and kept in
     * poiTable, and the result is null when the id is absent.
     */
    private Poi findOrCreatePoi(long poiId, List<PoiBean> poiBeanList) {
        if (!poiTable.contains(poiId)) {
            Poi r = null;
            for (int i = 0; i < poiBeanList.size(); i++) {
                PoiBean poiBean = poiBeanList.get(i);
                if (poiBean.getId() == poiId) {
                    r = new Poi(poiBean);
                    poiTable.put(poiId, r);
                    return r;
                }
            }
            return r;
        } else {
            return poiTable.get(poiId);
        }
    }

    /**
     * Hotspots are stored as the beans themselves, without a wrapper object.
     */
    private HotspotBean findOrCreateHotspot(long hotspotId, List<HotspotBean> hotspotBeanList) {
        if (!hotspotTable.contains(hotspotId)) {
            HotspotBean r = null;
            for (int i = 0; i < hotspotBeanList.size(); i++) {
                HotspotBean hotspotBean = hotspotBeanList.get(i);
                if (hotspotBean.getId() == hotspotId) {
                    r = hotspotBean;
                    hotspotTable.put(hotspotId, r);
                    return r;
                }
            }
            return r;
        } else {
            return hotspotTable.get(hotspotId);
        }
    }

    /**
     * The first matching CouponBean is wrapped in a Coupon and stored in couponTable.
     */
    private Coupon findOrCreateCoupon(long couponId, List<CouponBean> couponBeanList) {
        if (!couponTable.contains(couponId)) {
            Coupon r = null;
            for (int i = 0; i < couponBeanList.size(); i++) {
                CouponBean couponBean = couponBeanList.get(i);
                if (couponBean.getId() == couponId) {
                    r = new Coupon(couponBean);
                    couponTable.put(couponId, r);
                    return r;
                }
            }
            return r;
        } else {
            return couponTable.get(couponId);
        }
    }

    /**
     * Resolves a coupon instance by linking its POI and coupon beans into it. The instance is
     * accepted only if its coupon is found; a missing POI just leaves poiInfo null. A null
     * instance list, an unknown id or a missing coupon all give null.
     */
    private CouponInstBean findOrCreateCouponInst(long couponInstId, List<CouponInstBean> couponInstList, List<PoiBean> poiBeanList, List<CouponBean> couponBeanList) {
        if (couponInstTable.contains(couponInstId)) {
            return couponInstTable.get(couponInstId);
        } else {
            if (couponInstList != null) {
                for (int i = 0; i < couponInstList.size(); i++) {
                    CouponInstBean couponInst = couponInstList.get(i);
                    if (couponInst.getId() == couponInstId) {
                        long poiId = couponInst.getPoiId();
                        long couponId = couponInst.getCouponId();
                        Poi poi = findOrCreatePoi(poiId, poiBeanList);
                        Coupon coupon = findOrCreateCoupon(couponId, couponBeanList);
                        if (coupon != null) {
                            couponInst.setPoiInfo(poi != null ? poi.getPoiBean() : null);
                            couponInst.setCouponJson(coupon.getCouponBean());
                            couponInstTable.put(couponInstId, couponInst);
                            return couponInst;
                        }
                        return null;
                    }
                }
                return null;
            } else {
                return null;
            }
        }
    }

    /**
     * append old to new
     */
    private FeedStreamBean joinFeedStream(FeedStreamBean feedStreamOld, FeedStreamBean feedStreamNew) {
        // For example, with requestCount 20, 6 new records and 20 cached ones: countNeedToJoin is
        // 14 and joinCount is min(20, 14) = 14. The first 14 cached records are then appended
        // after the 6 new ones, giving 20.
        final int countNeedToJoin = requestCount - feedStreamNew.getRecordList().size();
        final int countCache = feedStreamOld.getRecordList().size();
        final int joinCount = Math.min(countCache, countNeedToJoin);
        // If the new page already fills requestCount, nothing is joined, and the new stream is
        // returned without its side lists being merged.
        if (joinCount > 0) {
            List<FeedRecordBean> recordOldList = feedStreamOld.getRecordList();
            List<FeedRecordBean> recordNewList = feedStreamNew.getRecordList();

            for (int i = 0; i < joinCount; i++) {
                recordNewList.add(recordOldList.get(i));
            }

            // Each side list of the new stream gains every old entry whose id it lacks, whether or
            // not a joined record uses it. The new stream's lists are changed in place.
            List<FeedBean> feedOldList = feedStreamOld.getFeedList();
            List<FeedBean> feedNewList = feedStreamNew.getFeedList();
            for (int i = 0; i < feedOldList.size(); i++) {
                FeedBean r = feedOldList.get(i);
                boolean needJoin = true;
                for (FeedBean t : feedNewList) {
                    if (t.getId() == r.getId()) {
                        needJoin = false;
                        break;
                    }
                }

                if (needJoin) {
                    feedNewList.add(r);
                }
            }

            List<PoiBean> poiOldList = feedStreamOld.getPoiList();
            List<PoiBean> poiNewList = feedStreamNew.getPoiList();
            for (int i = 0; i < poiOldList.size(); i++) {
                PoiBean r = poiOldList.get(i);
                boolean needJoin = true;
                for (PoiBean t : poiNewList) {
                    // POIs may share name and address, so equality is judged by id and tnPoiId
                    if (t.getId() == r.getId() && t.getTnPoiId() == r.getTnPoiId()) {
                        needJoin = false;
                        break;
                    }
                }

                if (needJoin) {
                    poiNewList.add(r);
                }
            }

            List<CouponBean> couponOldList = feedStreamOld.getCouponList();
            List<CouponBean> couponNewList = feedStreamNew.getCouponList();
            // Only the old coupon list is null-checked here, and the same holds for the
            // coupon-instance list below. The new stream's lists are iterated directly.
            if (couponOldList != null) {
                for (int i = 0; i < couponOldList.size(); i++) {
                    CouponBean r = couponOldList.get(i);
                    boolean needJoin = true;
                    for (CouponBean t : couponNewList) {
                        if (t.getId() == r.getId()) {
                            needJoin = false;
                        }
                    }
                    if (needJoin) {
                        couponNewList.add(r);
                    }
                }
            }

            List<CouponInstBean> couponInstOldList = feedStreamOld.getCouponInstList();
            List<CouponInstBean> couponInstNewList = feedStreamNew.getCouponInstList();
            if (couponInstOldList != null) {
                for (int i = 0; i < couponInstOldList.size(); i++) {
                    CouponInstBean r = couponInstOldList.get(i);
                    boolean needJoin = true;
                    for (CouponInstBean t : couponInstNewList) {
                        if (t.getId() == r.getId()) {
                            needJoin = false;
                        }
                    }
                    if (needJoin) {
                        couponInstNewList.add(r);
                    }
                }
            }

            List<UserInfoBean> userOldList = feedStreamOld.getUserList();
            List<UserInfoBean> userNewList = feedStreamNew.getUserList();

            for (int i = 0; i < userOldList.size(); i++) {
                UserInfoBean r = userOldList.get(i);
                boolean needJoin = true;
                for (UserInfoBean t : userNewList) {
                    // Users are matched by userId rather than by bean equality.
                    if (t.getUserId() == r.getUserId()) {
                        needJoin = false;
                        break;
                    }
                }

                if (needJoin) {
                    userNewList.add(r);
                }
            }

            List<HotspotBean> hotspotOldList = feedStreamOld.getHotspotList();
            List<HotspotBean> hotspotNewList = feedStreamNew.getHotspotList();

            for (int i = 0; i < hotspotOldList.size(); i++) {
                HotspotBean r = hotspotOldList.get(i);
                boolean needJoin = true;
                for (HotspotBean t : hotspotNewList) {
                    if (t.getId() == r.getId()) {
                        needJoin = false;
                        break;
                    }
                }

                if (needJoin) {
                    hotspotNewList.add(r);
                }
            }
        }

        return feedStreamNew;
    }

    /**
     * Whether a refreshed feed stream was ever handled.
     */
    public boolean isEverRefreshed() {
        return isEverRefreshed;
    }

    /**
     * @param uib updated user info to copy into the cached stream
     */
    public void updateUserInfo(UserInfoBean uib) {

        if (currentFeedStream == null || uib == null) {
            return;
        }

        List<UserInfoBean> users = currentFeedStream.getUserList();
        for (UserInfoBean userInfo : users) {
            if (uib.getUserId() == userInfo.getUserId()) {
                userInfo.setPhoto(uib.getPhoto());
                userInfo.setNickName(uib.getNickName());
                userInfo.setSex(uib.getSex());
                userInfo.setEmail(uib.getEmail());
                userInfo.setMobile(uib.getMobile());
                userInfo.setCity(uib.getCity());
                userInfo.setAlias(uib.getAlias());
                userInfo.setBackground(uib.getBackground());
                userInfo.setSpellName(uib.getSpellName());
                isDataChanged = true;
                break;
            }
        }

    }
}
