/*
 * A process-wide singleton: the opening screen calls the setters, then the gallery and grid
 * screens read the getters. Nothing is cleared between uses, so a screen that reads a field the
 * opener did not set gets the value left over from the previous POI.
 */
package com.zenvetix.ttx.module.poi.gallery.model;

import com.fenvovel.ttx.data.feed.Feed;
import com.fenvovel.ttx.data.user.UserInfo;

import java.util.List;

/**
 * Hands the photo feeds of one POI from the screen that shows them to the gallery and grid
 * screens. It holds the lists it is given, not copies; the last setter call wins.
 */
public class GalleryManager {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static GalleryManager instance = new GalleryManager();

	private long poiId;
	private int count;
	/**
	 * Not checked against count or the list size, so whoever sets it must keep it in range.
	 */
	private int selectedIndex;
	private List<Feed> feedList;
	/**
	 * Authors of the feeds. May be null; the feeds then keep whatever users they carry.
	 */
	private List<UserInfo> userList;

	private GalleryManager() {
	}

	/**
	 * Always returns the same object, so setters called from one screen are seen by every later
	 * reader.
	 */
	public static GalleryManager getInstance() {
		return instance;
	}

	public long getPoiId() {
		return poiId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	/**
	 * The number of photos to show, which may differ from the size of the feed list.
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * The index of the photo the gallery opens at.
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public List<Feed> getFeedList() {
		return feedList;
	}

	public void setFeedList(List<Feed> feedList) {
		this.feedList = feedList;
	}

	public List<UserInfo> getUserList() {
		return userList;
	}

	public void setUserList(List<UserInfo> userList) {
		this.userList = userList;
	}
}
