/*
 * Gathers one feed entry with its POI, coupon, comment list, a second comment list named feedfw,
 * hotspots and related users as one detail result.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

public class FeedDetailBean {
    /**
     * The fields have package access, so classes in this package can read and write them directly
     * without the setters.
     */
    FeedBean feed;
    PoiBean poi;
    CouponBean coupon;
    List<FeedCommentBean> commentList;
    /**
     * Holds FeedCommentBean entries like commentList, but it is filled and read separately through
     * getFeedfw and setFeedfw.
     */
    List<FeedCommentBean> feedfw;
    List<HotspotBean> hotspotList;
    List<UserInfoBean> userList;
	public FeedBean getFeed() {
		return feed;
	}
	public void setFeed(FeedBean feed) {
		this.feed = feed;
	}
	public PoiBean getPoi() {
		return poi;
	}
	public void setPoi(PoiBean poi) {
		this.poi = poi;
	}
	public CouponBean getCoupon() {
		return coupon;
	}
	public void setCoupon(CouponBean coupon) {
		this.coupon = coupon;
	}
	public List<FeedCommentBean> getCommentList() {
		return commentList;
	}
	public void setCommentList(List<FeedCommentBean> commentList) {
		this.commentList = commentList;
	}
	public List<UserInfoBean> getUserList() {
		return userList;
	}
	public void setUserList(List<UserInfoBean> userList) {
		this.userList = userList;
	}
	public List<FeedCommentBean> getFeedfw() {
		return feedfw;
	}
	public void setFeedfw(List<FeedCommentBean> feedfw) {
		this.feedfw = feedfw;
	}
	public List<HotspotBean> getHotspotList() {
		return hotspotList;
	}
	public void setHotspotList(List<HotspotBean> hotspotList) {
		this.hotspotList = hotspotList;
	}
    
    

}
