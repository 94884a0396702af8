/*
 * Carries a stream of mixed feed content as eight typed lists: coupon instances, records, feeds,
 * POIs, coupons, users, topics and hotspots. Each list has plain accessors and stays null until
 * set.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

/**
 * The 0 to 7 labels on the fields only number the lists, and no code here reads those numbers. The
 * fields have package access, so code in this package may use them without the accessors.
 */
public class FeedStreamBean {
    /**0 list*/
    List<CouponInstBean> couponInstList;
    /**1 list*/
    List<FeedRecordBean> recordList;
    /**2 list*/
    List<FeedBean> feedList;
    /**3 list*/
    List<PoiBean> poiList;
    /**4 list*/
    List<CouponBean> couponList;
    /**5 list*/
    List<UserInfoBean> userList;
    /**6 list*/
    List<TopicBean> topicList;
    /**7 list*/
    List<HotspotBean> hotspotList;
    
    /**
     * Each getter returns the stored list itself, so changes the caller makes to it show up in
     * this bean.
     */
    public List<CouponInstBean> getCouponInstList() {
        return couponInstList;
    }
    /**
     * Each setter keeps the caller's list reference as given, and null is accepted.
     */
    public void setCouponInstList(List<CouponInstBean> couponInstList) {
        this.couponInstList = couponInstList;
    }
    public List<FeedRecordBean> getRecordList() {
        return recordList;
    }
    public void setRecordList(List<FeedRecordBean> recordList) {
        this.recordList = recordList;
    }
    public List<FeedBean> getFeedList() {
        return feedList;
    }
    public void setFeedList(List<FeedBean> feedList) {
        this.feedList = feedList;
    }
    public List<PoiBean> getPoiList() {
        return poiList;
    }
    public void setPoiList(List<PoiBean> poiList) {
        this.poiList = poiList;
    }
    public List<CouponBean> getCouponList() {
        return couponList;
    }
    public void setCouponList(List<CouponBean> couponList) {
        this.couponList = couponList;
    }
    public List<UserInfoBean> getUserList() {
        return userList;
    }
    public void setUserList(List<UserInfoBean> userList) {
        this.userList = userList;
    }
    public List<TopicBean> getTopicList() {
        return topicList;
    }
    public void setTopicList(List<TopicBean> topicList) {
        this.topicList = topicList;
    }
    public List<HotspotBean> getHotspotList() {
        return hotspotList;
    }
    public void setHotspotList(List<HotspotBean> hotspotList) {
        this.hotspotList = hotspotList;
    }
    
    
}
