/*
 * Holds a set of POI feeds, the users they refer to, and a total count.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

public class PoiFeedBean{

	private List<UserInfoBean> userList;
	private List<FeedBean> feedList;
	/**
	 * Set separately and defaults to 0, and nothing here ties it to the size of feedList.
	 */
	private long total;

	public List<UserInfoBean> getUserList() {
		return userList;
	}

	public void setUserList(List<UserInfoBean> userList) {
		this.userList = userList;
	}

	public List<FeedBean> getFeedList() {
		return feedList;
	}

	public void setFeedList(List<FeedBean> feedList) {
		this.feedList = feedList;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

}
