/*
 * Holds gallery state shared by the startup and load-more commands: POI id, page index, image
 * count, selected image index, the accumulated feed list and a user table keyed by Long. Feeds are
 * appended as prebuilt Feed objects at startup and as raw FeedBeans from each loaded page. Each
 * appended feed gets its UserInfo through FeedViewHelper with the shared table. getFeed, getPhoto
 * and getUserInfoBean return null for an index past the end.
 */
package com.zenvetix.ttx.module.poi.gallery.model;

import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.CommonProxy;
import com.zenvetix.ttx.util.FeedViewHelper;
import com.fenvovel.ttx.data.feed.Feed;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GalleryProxy extends CommonProxy {

	public static final String PROXY_NAME = "PoiPhotoGalleryProxy";

	private long poiId;
	private int pageIndex;
	private int imageCount;
	private int imageIndex;
	private List<Feed> feedList;
	private Hashtable<Long, UserInfo> userInfoTable;
	private boolean hasMorePhoto;

	public GalleryProxy(CommonMvcActivity activity) {
		super(activity, PROXY_NAME);
		// Starts true and is only ever cleared, by setCount.
		this.hasMorePhoto = true;
		userInfoTable = new Hashtable<Long, UserInfo>();
		feedList = new ArrayList<Feed>();
		// Page numbering starts at 1.
		pageIndex = 1;
	}

	public Feed getFeed(int id) {
		return id >= feedList.size() ? null : feedList.get(id);
	}

	public String getPhoto(int id) {
		return id >= feedList.size() ? null : feedList.get(id).getFeedBean()
				.getPhoto();
	}

	public long getPoiId() {
		return poiId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	public int getPageIndex() {
		return pageIndex;
	}
	
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getCount() {
		return imageCount;
	}

	public void setCount(int count) {
		imageCount = count;
		// fewer than one page of photos means there is nothing more to load
		if (count < 80) {
			this.hasMorePhoto = false;
		}
	}

	public boolean isHasMorePhoto() {
		return hasMorePhoto;
	}

	public int getImageIndex() {
		return this.imageIndex;
	}

	public void setImageIndex(int index) {
		this.imageIndex = index;
	}

	public int getUserCount() {
		return userInfoTable.size();
	}

	public String getUserImage() {
		// Unlike the id getters, this reads imageIndex without a bounds check, so imageIndex must
		// be below the feed count.
		return feedList.get(imageIndex).getUserInfo() == null ? null : feedList
				.get(imageIndex).getUserInfo().getUserInfoBean().getPhoto();
	}

	public UserInfoBean getUserInfoBean(int id) {
		return id < feedList.size()
				&& feedList.get(id) != null
				&& feedList.get(id).getUserInfo() != null ? feedList.get(id)
				.getUserInfo().getUserInfoBean() : null;
	}

	public void addUserIntoFeed(List<Feed> feedList, List<UserInfo> userList) {
		// With no users, feeds are appended as they are and keep whatever UserInfo they already
		// carry.
		if (userList == null || userList.size() == 0) {
			this.feedList.addAll(feedList);
			return;
		}
		// Users are unwrapped to beans because findOrCreateUser takes the same bean list form that
		// addFeedBean passes from a network response.
		List<UserInfoBean> userBean = new ArrayList<UserInfoBean>();
		for (UserInfo user : userList) {
			userBean.add(user.getUserInfoBean());
		}
		
		for(Feed feed : feedList){
			long userId = feed.getFeedBean().getUserId();
			feed.setUserInfo(FeedViewHelper.findOrCreateUser(userId,
					userBean, userInfoTable));
			
			this.feedList.add(feed);
		}
	}

	public void addFeedBean(List<FeedBean> feedList, List<UserInfoBean> userList) {
		// Each bean becomes a new Feed appended after existing ones; a null feedList makes this
		// loop throw.
		for (FeedBean feedBean : feedList) {
			long userId = feedBean.getUserId();
			
			Feed feed = new Feed();
			feed.setFeedBean(feedBean);
			
			feed.setUserInfo(FeedViewHelper.findOrCreateUser(userId,
					userList, userInfoTable));
			
			this.feedList.add(feed);
		}
	}
}
