/*
 * Collects what belongs to one POI: the POI itself, labels, coupons, users, comments, feeds,
 * topics, hotspots, one coupon instance and a record count. Each part is a plain property set on
 * its own, and the lists stay null until set.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

public class PoiDetailBean {
	private PoiBean poi;
	private List<String> labelList;
	private List<CouponBean> couponList;
	private List<UserInfoBean> userList;

	private List<PoiCommentBean> commentList;
	private List<FeedBean> feedList;
	/**
	 * Defaults to 0, and nothing here ties it to the size of any list.
	 */
	private long recordcount;
	/**
	 * Accessed through getTopicList and setTopicList, even though the field is named
	 * topicBeanList.
	 */
	private List<TopicBean> topicBeanList;
	/**
	 * A single instance rather than a list, and it stays null unless set.
	 */
	private CouponInstBean couponInst;

	private List<HotspotBean> hotspotList;

	public PoiBean getPoi() {
		return poi;
	}

	public void setPoi(PoiBean poi) {
		this.poi = poi;
	}

	public List<String> getLabelList() {
		return labelList;
	}

	public void setLabelList(List<String> labelList) {
		this.labelList = labelList;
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

	public List<PoiCommentBean> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<PoiCommentBean> commentList) {
		this.commentList = commentList;
	}

	public List<FeedBean> getFeedList() {
		return feedList;
	}

	public void setFeedList(List<FeedBean> feedList) {
		this.feedList = feedList;
	}

	public long getRecordcount() {
		return recordcount;
	}

	public void setRecordcount(long recordcount) {
		this.recordcount = recordcount;
	}

	public List<TopicBean> getTopicList() {
		return topicBeanList;
	}

	public void setTopicList(List<TopicBean> topicBeanList) {
		this.topicBeanList = topicBeanList;
	}

	public List<HotspotBean> getHotspotList() {
		return hotspotList;
	}

	public void setHotspotList(List<HotspotBean> hotspotList) {
		this.hotspotList = hotspotList;
	}

	public CouponInstBean getCouponInst() {
		return couponInst;
	}

	public void setCouponInst(CouponInstBean couponInst) {
		this.couponInst = couponInst;
	}

}
