/*
 * Holds the state of one place's detail screen, shared by the commands and the mediator. That
 * state is the basic Poi, the full detail, matched coupons, comment and feed lists, user info, the
 * category and action flags. setPoi fills it from the Poi passed at startup. setPoiDetail clears
 * and rebuilds the lists from the server's detail. addMyCommentFeed puts the user's own new
 * comment at the front and raises the comment and record counts.
 */
package com.zenvetix.ttx.module.poi.detail.model;

import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.CommonProxy;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.category.PoiCategory;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FeedViewHelper;
import com.fenvovel.ttx.data.feed.Feed;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.poi.IPoiDetail;
import com.fenvovel.ttx.data.poi.PoiComment;
import com.fenvovel.ttx.data.poi.PoiDetail;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.PoiCommentBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PoiDetailProxy extends CommonProxy {

	public static final String PROXY_NAME = "PoiDetailProxy";

	public final static String POI_RATING_OPTIONS = "options";

	/**
	 * Starts true; the favorite command sets it back to true when a like or dislike reply arrives.
	 */
	private boolean isLikeActionFinish = true;

	/**
	 * Grows by each value given to setRecordCount and by one for each own comment added.
	 */
	private long recordCount;

	private boolean isRecordFlow = false;

	private long poiId;

	private PoiDetail poiDetail;

	/**
	 * Set by addMyCommentFeed; nothing in this class clears either flag once set.
	 */
	private boolean hasAddMyComment = false;

	private boolean hasAddMyCommentAndPhoto = false;

	private List<UserInfo> userList;

	private PoiCategory category; // poi, poi.category

	private Map extra; // poi, poi.extra

	private Poi poi; // detail, poi

	/**
	 * Cache handed to FeedViewHelper.findOrCreateUser; it lives as long as the proxy, so users
	 * persist across setPoiDetail calls.
	 */
	private Hashtable<Long, UserInfo> userInfoTable = new Hashtable<Long, UserInfo>();

	private List<Feed> poiCommentList = new ArrayList<Feed>(); // feed list, only comment;

	private List<Coupon> poiCouponList = new ArrayList<Coupon>();;

	private List<Feed> poiFeedList = new ArrayList<Feed>();

	public PoiDetailProxy(CommonMvcActivity activity) {
		super(activity, PROXY_NAME);
	}

	public Poi getPoi() {
		return poi;
	}

	/**
	 * Replaces poiId with the bean's id and appends the Poi's coupon only when it has not expired;
	 * the list is not cleared here, only in setPoiDetail.
	 */
	public void setPoi(Poi poi) {
		this.poi = poi;
		if (poi != null) {
			poiId = poi.getPoiBean().getId();
			extra = poi.getPoiBean().getExtra();
			initCategory(poi.getPoiBean().getCategory());

			CouponBean couponBean = poi.getCouponBean();
			if (couponBean != null && !isCouponExpired(couponBean.getEndTime())) {
				poiCouponList.add(new Coupon(couponBean));
			}
		}
	}

	/**
	 * The argument is cast to PoiDetail, so any other IPoiDetail implementation throws
	 * ClassCastException; the Poi, extra and category are refreshed from the detail before the
	 * coupon match, which reads extra.
	 */
	public void setPoiDetail(IPoiDetail poiDetail) {
		this.poiDetail = (PoiDetail) poiDetail;
		this.poi = poiDetail.getPoi();
		this.extra = poi.getPoiBean().getExtra();
		initCategory(this.poi.getPoiBean().getCategory());
		poiFeedList.clear();
		poiCouponList.clear();
		poiCommentList.clear();
		if (poiDetail.hasCoupon()) {
			// Only coupons named in the place's extra are kept, not every coupon in the detail.
			poiCouponList.addAll(findMatchCoupon(poiDetail.getCoupon()));
		}
		List<Feed> commentList = convertToFeedList(poiDetail.getPoiComment());
		if (commentList != null && commentList.size() > 0) {
			if (hasAddMyComment) {
				for (Feed item : commentList) {
					for (int i = 0; i < poiCommentList.size(); i++) {
						if (poiCommentList.get(i).getFeedBean().getId() == item.getFeedBean().getId()) {
							poiCommentList.remove(i);
						}
					}
				}
			}
			// addUserIntoFeed iterates the user list directly, so a detail with comments or feed
			// items but a null user list throws NullPointerException.
			addUserIntoFeed(commentList, poiDetail.getUser());
			poiCommentList.addAll(commentList);
		}
		List<Feed> feedList = poiDetail.getFeed();
		if (feedList != null && feedList.size() > 0) {
			if (hasAddMyCommentAndPhoto) {
				for (Feed item : feedList) {
					for (int i = 0; i < poiFeedList.size(); i++) {
						if (poiFeedList.get(i).getFeedBean().getId() == item.getFeedBean().getId()) {
							poiFeedList.remove(i);
						}
					}
				}
			}
			addUserIntoFeed(feedList, poiDetail.getUser());
			poiFeedList.addAll(feedList);
		}
		userList = poiDetail.getUser();
	}

	/**
	 * Returns an empty list, never null, when the detail has no comments.
	 */
	private List<Feed> convertToFeedList(List<PoiComment> poiComment) {
		List<Feed> result = new ArrayList<Feed>();
		if (poiComment != null) {
			for (PoiComment item : poiComment) {
				PoiCommentBean bean = item.getPoiCommentBean();
				result.add(convertToFeed(bean));
			}
		}
		return result;
	}

	private Feed convertToFeed(PoiCommentBean bean) {
		FeedBean feedBean = new FeedBean();
		// The comment's feed id becomes the feed id, so comments and feed items can be compared by
		// the same id.
		feedBean.setId(bean.getFeedId());
		feedBean.setUserId(bean.getUserId());
		feedBean.setContent(bean.getContent());
		feedBean.setPhoto(bean.getPhoto());
		feedBean.setCreateTime(bean.getCreateTime());
		feedBean.setType(bean.getType());
		Feed feed = new Feed();
		feed.setFeedBean(feedBean);
		return feed;
	}

	/**
	 * With "couponList", ids are comma separated; each unexpired match is inserted at the front,
	 * so "5,7" yields [7, 5]. Matches are removed from couponList, so a repeated id matches only
	 * once. Without either key, or without extra, the result is empty. A non-numeric id in
	 * "couponList" throws NumberFormatException, while a non-numeric "couponID" gives an empty
	 * result.
	 */
	private List<Coupon> findMatchCoupon(List<Coupon> couponList) {
		List<Coupon> result = new ArrayList<Coupon>();
		if (extra != null) {
			// When both keys are present, "couponList" is used and "couponID" is ignored.
			if (extra.containsKey("couponList")) {
				String couponArrayStr = (String) extra.get("couponList");
				String[] couponArray = couponArrayStr.split(",");
				for (int i = 0; i < couponArray.length; i++) {
					long couponId = Long.valueOf(couponArray[i]);
					Coupon target = null;
					for (Coupon item : couponList) {
						if (couponId == item.getCouponBean().getId()
								&& !isCouponExpired(item.getCouponBean().getEndTime())) {
							target = item;
							break;
						}
					}
					if (target != null) {
						result.add(0, target);
						couponList.remove(target);
					}
				}
			} else if (extra.containsKey("couponID")) {
				if (extra != null && extra.containsKey("couponID")) {
					String couponIdStr = (String) extra.get("couponID");
					long couponId;
					try {
						couponId = Long.valueOf(couponIdStr);
					} catch (NumberFormatException e) {
						return result;
					}
					// Only the first unexpired coupon with that id is taken.
					for (Coupon item : couponList) {
						if (couponId == item.getCouponBean().getId()
								&& !isCouponExpired(item.getCouponBean().getEndTime())) {
							result.add(item);
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Parses the user's new comment, skips it if its feed id is already listed, and otherwise puts
	 * it first with the current account's user info as author. It then raises the place's comment
	 * count, for example from 4 to 5, and the record count by one.
	 */
	public void addMyCommentFeed(String json) {
		if (json != null) {
			PoiCommentBean bean = JsonSerializer.getInstance().fromJsonString(json, PoiCommentBean.class);
			if (bean != null) {
				for (Feed item : poiCommentList) {
					// if this commentFeed already exist, cancel the add operation
					if (item.getFeedBean().getId() == bean.getFeedId()) {
						return;
					}
				}
				Feed feed = convertToFeed(bean);
				feed.setUserInfo(new UserInfo(ContextManager.getInstance().getAccount().getAccountBean().getUserInfo()));
				poiCommentList.add(0, feed);
				// Needs a Poi to be set already; it reads and updates the count on the Poi's bean.
				long count = poi.getPoiBean().getCommentCount();
				poi.getPoiBean().setCommentCount(count + 1);
				hasAddMyComment = true;

				// a comment with a photo also goes into the feed list
				if (bean.getPhoto() != null && bean.getPhoto().trim().length() > 0) {
					for (Feed item : poiFeedList) {
						// if this commentFeed already exist, cancel the add operation
						if (item.getFeedBean().getId() == bean.getFeedId()) {
							return;
						}
					}
					poiFeedList.add(0, feed);
					hasAddMyCommentAndPhoto = true;
				}
				recordCount = recordCount + 1;
			}
		}
	}

	/**
	 * A null or blank code keeps the current category, and the lookup runs only when the code
	 * differs from the current category's code.
	 */
	private void initCategory(String cate) {
		if (cate != null && cate.trim().length() > 0) {
			if (category == null || !cate.equals(category.getCode())) {
				category = CategoryManager.getInstance().findPoiCategoryByCode(cate);
			}
		}
	}

	public PoiCategory getCategory() {
		return category;
	}

	public List<Coupon> getCouponList() {
		return poiCouponList;
	}

	public boolean hasCoupon() {
		return poiCouponList.size() > 0;
	}

	public boolean hasMoreCoupon() {
		// True only with two or more coupons.
		return poiCouponList.size() > 1;
	}

	public Map getExtra() {
		return extra;
	}

	public int getPoiCommentCount() {
		return poiCommentList != null ? poiCommentList.size() : 0;
	}

	/**
	 * The argument is a list position, not a feed id; a position outside 0 to count−1 throws
	 * IndexOutOfBoundsException.
	 */
	public Feed getPoiComment(int id) {
		return poiCommentList.get(id);
	}

	private boolean isCouponExpired(long couponEndTime) {
		// End times are compared with System.currentTimeMillis, as milliseconds since the epoch;
		// an end time equal to the current time still counts as valid.
		return couponEndTime < System.currentTimeMillis();
	}

	/**
	 * Unwraps the users into beans, then gives each feed the user matching its user id through
	 * FeedViewHelper.findOrCreateUser, which also uses the shared userInfoTable.
	 */
	private void addUserIntoFeed(List<Feed> feedList, List<UserInfo> userList) {
		List<UserInfoBean> userBean = new ArrayList<UserInfoBean>();
		Iterator<UserInfo> iterator = userList.iterator();
		while (iterator.hasNext()) {
			UserInfo user = iterator.next();
			userBean.add(user.getUserInfoBean());
		}
		Iterator<Feed> iterator2 = feedList.iterator();
		while (iterator2.hasNext()) {
			Feed feed = iterator2.next();
			long userId = feed.getFeedBean().getUserId();
			feed.setUserInfo(FeedViewHelper.findOrCreateUser(userId, userBean, userInfoTable));
		}
	}

	public long getPoiId() {
		return poiId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	public List<Feed> getFeedList() {
		return poiFeedList;
	}

	public List<UserInfo> getUserList() {
		return userList;
	}

	public boolean isRecordFlow() {
		return isRecordFlow;
	}

	public void setRecordFlow(boolean isRecordFlow) {
		this.isRecordFlow = isRecordFlow;
	}

	public boolean isLikeActionFinish() {
		return isLikeActionFinish;
	}

	public void setLikeActionFinish(boolean isLikeActionFinish) {
		this.isLikeActionFinish = isLikeActionFinish;
	}

	public long getRecordCount() {
		return recordCount;
	}

	/**
	 * Adds to the count rather than replacing it, so two calls with 3 and 2 leave 5 plus any own
	 * comments added.
	 */
	public void setRecordCount(long recordCount) {
		this.recordCount += recordCount;
	}

	public PoiDetail getPoiDetail() {
		return poiDetail;
	}

}
