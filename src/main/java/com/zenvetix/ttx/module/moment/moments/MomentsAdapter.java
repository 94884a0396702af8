/*
 * Builds the rows of a scrolling list of moments by merging server feed records from a
 * TTXMomentsCache with moments held locally by TTXMomentsManager, then binding each row's views.
 * update() rebuilds the merged list and the footer flags, and notifyDataSetChanged() always reruns
 * it before the base adapter redraws, so getCount() and getView() read the same snapshot.
 * getView() picks between an empty-state row, a load-more or end footer, and a moment row. A
 * moment row is filled by one of two prepare overloads, which share helpers for pictures, text,
 * address, date and actions, praise and comments. currentMomentActionBar ensures only one action
 * bar is open at a time, and protected hooks let subclasses change filtering, layouts and date
 * labels.
 */
package com.zenvetix.ttx.module.moment.moments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.city.CityListCache;
import com.zenvetix.ttx.module.moment.BasicMomentsActivity;
import com.zenvetix.ttx.module.moment.TTXDeleteComment;
import com.zenvetix.ttx.module.moment.TTXLocalComment;
import com.zenvetix.ttx.module.moment.TTXLocalMoment;
import com.zenvetix.ttx.module.moment.TTXLocalMomentImage;
import com.zenvetix.ttx.module.moment.TTXMomentsCache;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.module.moment.TTXPraise;
import com.zenvetix.ttx.ui.ExpandableTextView;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.LocalImageFileHelper;
import com.zenvetix.ttx.util.TTXShareFlowUtil;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.FeedRecord;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.FeedCommentBean;
import com.fenvovel.ttx.data.protocol.beans.HotspotBean;
import com.fenvovel.ttx.data.protocol.beans.HotspotPoiBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;

public class MomentsAdapter extends BaseAdapter {

	protected BasicMomentsActivity activity;
	protected TTXMomentsCache momentsCache;
	/**
	 * Raw list that mixes FeedRecord and TTXLocalMoment objects. update() replaces it as a whole,
	 * and the other methods only read it.
	 */
	protected ArrayList combinedMoments;
	/**
	 * True only when the merged list is empty and the cache has been refreshed at least once, so
	 * the no-result view does not flash before the first load finishes.
	 */
	protected boolean hasNoResult = false;
	/**
	 * Copied from the cache on each update(); it decides whether the footer row offers a load-more
	 * button or an end marker.
	 */
	protected boolean hasMore;

	/**
	 * A moment the user just posted, pinned at index 0 until a feed record with the same feed id
	 * arrives from the server. update() and afterDeleteSuccess() clear it.
	 */
	TTXLocalMoment justPostedMoment;
	/**
	 * The action bar opened last. Opening another bar hides it, and touching any row hides it, so
	 * at most one bar stays visible.
	 */
	View currentMomentActionBar;

	/**
	 * Only getView() reads it, to show the stranger_end view under the footer row.
	 */
	protected boolean isStranger; // for stranger moments only

	/**
	 * Takes effect on the next update(), which in practice means the next notifyDataSetChanged().
	 */
	public void setJustPostedMoment(TTXLocalMoment localMoment) {
		justPostedMoment = localMoment;
	}

	/**
	 * The remembered bar may now sit in a recycled row, so it is only hidden, never cleared, and a
	 * second call does nothing.
	 */
	public void hideCurrentMomentActionBar() {
		if (currentMomentActionBar != null && currentMomentActionBar.getVisibility() == View.VISIBLE) {
			currentMomentActionBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Calls update() at once so getCount() is correct before the first notify. momentsCache must
	 * be non-null because update() reads it right away.
	 */
	public MomentsAdapter(BasicMomentsActivity activity, TTXMomentsCache momentsCache) {
		this.activity = activity;
		this.momentsCache = momentsCache;
		this.combinedMoments = new ArrayList();
		update();
	}

	/**
	 * Filter hook that the default accepts everything. Returning false in a subclass keeps both
	 * justPostedMoment and the other local moments out of the merged list.
	 */
	protected boolean isValidLocalMoment(TTXLocalMoment localMoment) {
		return true;
	}

	/**
	 * Merges server records and local moments, newest first. It starts from the server order and
	 * inserts each local moment before the first entry with an older create time. Example: records
	 * at 500, 300, 100 and a local moment at 400 give 500, 400, 300, 100, while a local moment at
	 * 50 is appended at the end. A local moment with an equal time goes after the existing entry.
	 * The result is only newest-first if the cache list is already ordered that way.
	 */
	protected void update() {
		List<FeedRecord> feedRecordList = momentsCache.getFeedRecordList();
		ArrayList<TTXLocalMoment> localMoments = TTXMomentsManager.getInstance().getLocalMoments();
		ArrayList combinedMoments = new ArrayList();
		combinedMoments.addAll(feedRecordList);
		boolean hasJustPostedMoment = false;
		// If the server already returned a record with the just-posted moment's feed id, the local
		// copy is dropped so the moment is not shown twice.
		if (justPostedMoment != null && isValidLocalMoment(justPostedMoment)) {
			for (FeedRecord record : feedRecordList) {
				if (justPostedMoment.getFeedId() == record.getFeed().getFeedBean().getId()) {
					justPostedMoment = null;
					break;
				}
			}
			if (justPostedMoment != null) {
				hasJustPostedMoment = true;
				combinedMoments.add(0, justPostedMoment);
			}
		}
		TTXLocalMoment localMoment;
		for (int k = 0; k < localMoments.size(); k++) {
			localMoment = localMoments.get(k);
			// Skips the object already pinned at index 0. Once justPostedMoment has been cleared
			// above, this comparison matches nothing.
			if (localMoment == justPostedMoment) {
				continue;
			}
			if (!isValidLocalMoment(localMoment)) {
				continue;
			}
			// Moments that failed to send three or more times and never got a feed id are pinned
			// at the top, just below the just-posted moment. Each one is inserted at the same
			// index, so they appear in reverse order of the manager's list.
			if (localMoment.getCountOfSendFailed() >= 3 && localMoment.getFeedId() == 0) {
				if (hasJustPostedMoment) {
					combinedMoments.add(1, localMoment);
				} else {
					combinedMoments.add(0, localMoment);
				}
				continue;
			}
			boolean isAdded = false;
			long createDate = localMoment.getCreateTime();
			// Pinned entries take part in this comparison too. A newer regular local moment can
			// therefore land above them, even at index 0. tempDate stays 0 for unknown types,
			// which is below any positive create time.
			for (int i = 0; i < combinedMoments.size(); i++) {
				long tempDate = 0;
				Object moment = combinedMoments.get(i);
				if (moment instanceof FeedRecord) {
					tempDate = ((FeedRecord) moment).getFeed().getFeedBean().getCreateTime();
				} else if (moment instanceof TTXLocalMoment) {
					tempDate = ((TTXLocalMoment) moment).getCreateTime();
				}
				if (createDate > tempDate) {
					isAdded = true;
					combinedMoments.add(i, localMoment);
					break;
				}
			}
			if (!isAdded) {
				combinedMoments.add(localMoment);
			}
		}
		// Assigned only after the merge is complete, so the adapter never exposes a half-built
		// list. The same list is then handed to the manager.
		this.combinedMoments = combinedMoments;
		// Example: an empty merge before the first refresh leaves hasNoResult false, so the footer
		// row shows nothing; after a refresh it shows the no-result view.
		hasNoResult = combinedMoments.size() == 0 && momentsCache.isEverRefreshed();
		hasMore = momentsCache.hasMoreMoments();
		TTXMomentsManager.getInstance().setCombinedMoments(combinedMoments);
	}

	/**
	 * Every refresh, including the retry and delete paths in this class, comes through here. That
	 * way the list is rebuilt before the ListView asks for the count again.
	 */
	@Override
	public void notifyDataSetChanged() {
		update();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra row at the end serves as the footer. With an empty list the count is 1, and
		// that single row carries the empty state.
		return combinedMoments.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The footer position has no data object, so null is returned for it.
		if (position < combinedMoments.size()) {
			return combinedMoments.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so they shift whenever update() inserts an item above.
		return position;
	}

	/**
	 * Layout hook for subclasses. Any replacement layout must contain moment_item_layout,
	 * info_view_more, total_end_layout and no_result_layout, because getView() uses them without
	 * null checks.
	 */
	protected int getListItemViewId() {
		return R.layout.moment_list_item;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		int size = combinedMoments.size();

		View view = convertView;

		if (view == null) {
			// Listeners are attached only when the row is first inflated. Recycled rows keep them,
			// so they must not depend on a position.
			view = LayoutInflater.from(activity).inflate(getListItemViewId(), null);

			// disable click in the cell
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// Returning false lets the touch continue to children and to scrolling. The only side
			// effect is closing whichever action bar is open.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideCurrentMomentActionBar();
					return false;
				}
			});
		}

		View momentItemView = view.findViewById(R.id.moment_item_layout);
		View moreView = view.findViewById(R.id.info_view_more);
		View totalEndView = view.findViewById(R.id.total_end_layout);
		View noResultView = view.findViewById(R.id.no_result_layout);
		View actionBar = view.findViewById(R.id.moment_action_bar);
		// Optional parts are reset on every bind because a recycled view may still show the action
		// bar, stranger end or retry state of another moment.
		if (actionBar != null) {
			actionBar.setVisibility(View.GONE);
		}
		View strangerEnd = view.findViewById(R.id.stranger_end);
		if (strangerEnd != null) {
			strangerEnd.setVisibility(View.GONE);
		}
		View retryContainerView = view.findViewById(R.id.retry_container);
		if (retryContainerView != null) {
			retryContainerView.setVisibility(View.GONE);
		}

		// With no items, the only row is the footer, and it shows either the no-result view or
		// nothing.
		if (size == 0) {
			momentItemView.setVisibility(View.GONE);
			totalEndView.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);

			if (hasNoResult) {
				// show no moments info
				noResultView.setVisibility(View.VISIBLE);
			} else {
				noResultView.setVisibility(View.GONE);
			}
		} else {
			// size != 0
			if (position == size) {
				// last row
				if (hasMore) {
					// The footer row reuses the item layout with the moment part hidden.
					momentItemView.setVisibility(View.GONE);
					moreView.setVisibility(View.VISIBLE);
					// The listener is rebound on every bind and hands the progress view to the
					// activity, which loads the next page.
					moreView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							activity.loadMore(moreView.findViewById(R.id.more_progress));
						}
					});
					totalEndView.setVisibility(View.GONE);
					noResultView.setVisibility(View.GONE);
				} else {
					momentItemView.setVisibility(View.GONE);
					moreView.setVisibility(View.GONE);
					// The end marker only appears once at least 20 moments are loaded. A shorter
					// list simply ends.
					if (size >= 20) {
						totalEndView.setVisibility(View.VISIBLE);
					} else {
						totalEndView.setVisibility(View.GONE);
					}
					noResultView.setVisibility(View.GONE);
				}

				// Shown with either footer state, whether or not more moments can be loaded.
				if (isStranger && strangerEnd != null) {
					strangerEnd.setVisibility(View.VISIBLE);
				}
			} else {
				// Moment row: every footer part is hidden because this view may have been a footer
				// before.
				momentItemView.setVisibility(View.VISIBLE);
				moreView.setVisibility(View.GONE);
				totalEndView.setVisibility(View.GONE);
				noResultView.setVisibility(View.GONE);
				// update() only adds these two types. Any other object would leave the item
				// showing its previous binding.
				Object moment = combinedMoments.get(position);
				if (moment instanceof FeedRecord) {
					prepare(momentItemView, (FeedRecord) moment);
				} else if (moment instanceof TTXLocalMoment) {
					prepare(momentItemView, (TTXLocalMoment) moment);
				}

				// Runs after prepare so a subclass can add date labels that depend on neighbouring
				// positions.
				prepareDateDesc(momentItemView, position);
			}
		}
		return view;
	}

	/**
	 * Hook that does nothing by default.
	 */
	protected void prepareDateDesc(View momentItemView, int position) {

	}

	/**
	 * Binds a server record. It clears leftovers, fills the header, then the forwarded-content box
	 * or pictures, then text, address, date and actions, and finally praise and comments. A status
	 * of "3" or "4" is treated as deleted. A deleted record gets no pictures, no address, no
	 * delete or action buttons, and no comments.
	 */
	protected void prepare(View momentItemView, FeedRecord feedRecord) {
		beforePrepareMoment(momentItemView);

		// deleted
		String feedStatus = feedRecord.getFeed().getFeedBean().getStatus();
		boolean isDeleted = false;

		if ("3".equals(feedStatus) || "4".equals(feedStatus)) {
			isDeleted = true;
		}

		UserInfoBean userInfoBean = feedRecord.getFeed().getUserInfo().getUserInfoBean();
		FeedBean feedBean = feedRecord.getFeed().getFeedBean();

		prepareUserName(momentItemView, userInfoBean.getAliasPreferred());

		prepareUserIcon(momentItemView, userInfoBean);

		prepareShareHint(momentItemView, feedBean);

		boolean hasPic = false;
		boolean isForward = false;
		// Types "2", "6" and "10" each show a forwarded box instead of the moment's own pictures.
		// If the record lacks the matching payload, the whole item is hidden and the remaining
		// steps are skipped. getView() makes it visible again the next time the row is bound.
		String feedType = feedBean.getType();
		if ("2".equals(feedType)) {
			isForward = true;

			final Poi poi = feedRecord.getPoi();

			if (poi == null || poi.getPoiBean() == null) {
				momentItemView.setVisibility(View.GONE);
				return;
			}

			View forwardPoiContainer = momentItemView.findViewById(R.id.moment_forward_poi_container);
			forwardPoiContainer.setVisibility(View.VISIBLE);
			forwardPoiContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClientLogger.logEvent("EVENT_MOMENT_CLICK_POI", activity);
					ActivityFlowUtil.startPoiDetail(activity, poi);
				}
			});

			LazyLoadingImageView forwardPoiImage = (LazyLoadingImageView) forwardPoiContainer.findViewById(R.id.forward_poi_image);
			// Each lazy image follows the same order: placeholder, then source, then register().
			forwardPoiImage.setImageResource(R.drawable.loading_picture);
			forwardPoiImage.setImage(LazyLoadingImageView.TYPE_POI_SMALL, poi.getPoiBean().getPhoto());
			forwardPoiImage.register();

			TextView forwardPoiName = (TextView) forwardPoiContainer.findViewById(R.id.forward_poi_name);
			forwardPoiName.setText(poi.getPoiBean().getName());

			TextView forwardCityName = (TextView) forwardPoiContainer.findViewById(R.id.forward_city_name);
			// The poi stores a city code, which the shared city cache turns into a display name.
			String cityName = CityListCache.getInstance().findCityNameByCode(poi.getPoiBean().getCity());
			forwardCityName.setText(cityName);

			TextView forwardPoiLabel = (TextView) forwardPoiContainer.findViewById(R.id.forward_poi_label);
			forwardPoiLabel.setText(poi.getLabel());

			ViewUtil.showSmallRatingbar(forwardPoiContainer, poi.getPoiBean().getRating());
		} else if ("6".equals(feedType)) {
			isForward = true;

			final CouponInstBean couponInstBean = feedRecord.getCouponInst();

			if (couponInstBean == null) {
				momentItemView.setVisibility(View.GONE);
				return;
			}

			PoiBean poi = couponInstBean.getPoiInfo();
			CouponBean coupon = couponInstBean.getCouponJson();
			View forwardCouponContainer = momentItemView.findViewById(R.id.moment_forward_coupon_container);
			forwardCouponContainer.setVisibility(View.VISIBLE);
			forwardCouponContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClientLogger.logEvent("EVENT_MOMENT_CLICK_COUPON", activity);
					ActivityFlowUtil.startCouponDetail(activity, couponInstBean);
				}
			});

			LazyLoadingImageView forwardCouponImage = (LazyLoadingImageView) forwardCouponContainer.findViewById(R.id.forward_coupon_image);
			forwardCouponImage.setImageResource(R.drawable.loading_picture);
			forwardCouponImage.setImage(LazyLoadingImageView.TYPE_POI_SMALL, coupon.getPhotoId());
			forwardCouponImage.register();

			TextView forwardPoiName = (TextView) forwardCouponContainer.findViewById(R.id.forward_coupon_poi_name);
			forwardPoiName.setText(poi.getName());

			TextView forwardCouponTitle = (TextView) forwardCouponContainer.findViewById(R.id.forward_coupon_title);
			forwardCouponTitle.setText(coupon.getTitle());

			TextView forwardCouponTime = (TextView) forwardCouponContainer.findViewById(R.id.forward_coupon_time);
			long beginTime = coupon.getBeginTime();
			long endTime = coupon.getEndTime();
			// Shows the coupon validity as "begin - end", each part formatted by
			// TextUtil.getShortTimeDesc.
			forwardCouponTime.setText(TextUtil.getShortTimeDesc(beginTime) + " - " + TextUtil.getShortTimeDesc(endTime));
		} else if ("10".equals(feedType)) {
			isForward = true;
			final HotspotBean hotspot = feedRecord.getHotspot();

			if (hotspot == null) {
				momentItemView.setVisibility(View.GONE);
				return;
			}

			View forwardHotspotContainer = momentItemView.findViewById(R.id.moment_forward_hotspot_container);
			forwardHotspotContainer.setVisibility(View.VISIBLE);
			forwardHotspotContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityFlowUtil.startHotspotDetail(activity, hotspot);
				}
			});

			TextView hotspotName = (TextView) forwardHotspotContainer.findViewById(R.id.forward_hotspot_name);
			hotspotName.setText(hotspot.getTitle());

			// The cover goes in the first cell. Up to three poi photos fill cells 2 to 4, limited
			// by both 3 and the size of the poi list.
			LazyLoadingImageView hotspotImage = (LazyLoadingImageView) forwardHotspotContainer.findViewById(R.id.forward_hotspot_image_1);
			hotspotImage.setImageResource(R.drawable.loading_picture);
			hotspotImage.setImage(LazyLoadingImageView.TYPE_POI_SMALL, hotspot.getCoverPhoto());
			hotspotImage.register();
			for (int i = 0; i < 3 && i < hotspot.getPois().size(); i++) {
				HotspotPoiBean hotspotPoi = hotspot.getPois().get(i);
				switch (i) {
					case 0:
						LazyLoadingImageView hotspotImage2 = (LazyLoadingImageView) forwardHotspotContainer.findViewById(R.id.forward_hotspot_image_2);
						hotspotImage2.setImageResource(R.drawable.loading_picture);
						hotspotImage2.setImage(LazyLoadingImageView.TYPE_POI_SMALL, hotspotPoi.getPhoto());
						hotspotImage2.register();
						break;
					case 1:
						LazyLoadingImageView hotspotImage3 = (LazyLoadingImageView) forwardHotspotContainer.findViewById(R.id.forward_hotspot_image_3);
						hotspotImage3.setImageResource(R.drawable.loading_picture);
						hotspotImage3.setImage(LazyLoadingImageView.TYPE_POI_SMALL, hotspotPoi.getPhoto());
						hotspotImage3.register();
						break;
					case 2:
						LazyLoadingImageView hotspotImage4 = (LazyLoadingImageView) forwardHotspotContainer.findViewById(R.id.forward_hotspot_image_4);
						hotspotImage4.setImageResource(R.drawable.loading_picture);
						hotspotImage4.setImage(LazyLoadingImageView.TYPE_POI_SMALL, hotspotPoi.getPhoto());
						hotspotImage4.register();
						break;
					default:
						break;
				}
			}
		}
		// The number of photos picks the grid. An empty list falls back to the single photo field,
		// and five or more photos use the four-cell grid with only the first four. Example: 7
		// photos call prepareMomentPics4. Forwards always end in prepareMomentPics0 because both
		// branches test isForward.
		if (!isDeleted) {
			List<String> photos = feedBean.getPhotos();
			if (photos != null && !isForward) {
				switch (photos.size()) {
					case 0:
						if (feedBean.getPhoto() != null && feedBean.getPhoto().length() > 0) {
							hasPic = true;
							prepareMomentPics1(momentItemView, feedBean, null);
						} else {
							hasPic = false;
							prepareMomentPics0(momentItemView);
						}
						break;
					case 1:
						hasPic = true;
						prepareMomentPics1(momentItemView, feedBean, null);
						break;
					case 2:
						hasPic = true;
						prepareMomentPics2(momentItemView, feedBean, null);
						break;
					case 3:
						hasPic = true;
						prepareMomentPics3(momentItemView, feedBean, null);
						break;
					default:
						hasPic = true;
						prepareMomentPics4(momentItemView, feedBean, null);
						break;
				}
			} else {
				if (feedBean.getPhoto() != null && feedBean.getPhoto().length() > 0 && !isForward) {
					hasPic = true;
					prepareMomentPics1(momentItemView, feedBean, null);
				} else {
					hasPic = false;
					prepareMomentPics0(momentItemView);
				}
			}
		} else {
			hasPic = false;
			prepareMomentPics0(momentItemView);
		}

		prepareMomentText(momentItemView, feedBean.getContent(), hasPic, feedRecord);

		// A forwarded poi is already shown in the forward box, so only non-forwarded, non-deleted
		// records show the address line.
		if ((feedRecord.getPoi() != null && !isForward) && !isDeleted) {
			prepareAddress(momentItemView, feedRecord.getPoi().getPoiBean());
		} else {
			prepareAddress(momentItemView, null);
		}

		boolean showDelete = false;
		boolean showAction = false;
		if (!isDeleted) {
			// Only the author may delete. The author and friends get the action bar with praise,
			// comment and share.
			boolean isMe = ContextManager.getInstance().getCurrentUserId() == userInfoBean.getUserId() ? true : false;
			boolean isFriend = FriendManager.getInstance().isMyFriend(userInfoBean.getUserId());
			showDelete = isMe ? true : false;
			showAction = (isMe || isFriend) ? true : false;
		}

		// The server feed id is what prepareDate uses for deleting, praising and commenting.
		prepareDate(momentItemView, feedBean.getCreateTime(), showDelete, showAction, feedRecord.getFeed().getFeedBean().getId(), feedRecord);

		if (!isDeleted) {
			preparePraiseAndComment(momentItemView, feedRecord, null);
		} else {
			// Deleted records show neither praises nor comments.
			momentItemView.findViewById(R.id.comment_container).setVisibility(View.GONE);
		}
	}

	/**
	 * Binds a moment held locally, always shown as written by the current account and never marked
	 * as shared. Its action state depends on sending progress. A feed id above 0 means it is
	 * posted, so delete and actions appear. Three or more failures give delete plus a retry
	 * button. Otherwise it is still sending, and neither appears.
	 */
	protected void prepare(View momentItemView, final TTXLocalMoment localMoment) {
		beforePrepareMoment(momentItemView);

		UserInfoBean userInfoBean = ContextManager.getInstance().getAccount().getAccountBean().getUserInfo();
		prepareUserName(momentItemView, userInfoBean.getAliasPreferred());

		prepareUserIcon(momentItemView, userInfoBean);

		View momentShareHint = momentItemView.findViewById(R.id.moment_share_hint);
		if (momentShareHint != null) {
			momentShareHint.setVisibility(View.GONE);
		}

		// A local moment uses the same grids as server records, but with no single-photo fallback.
		// An empty list shows no pictures, and five or more images use the four-cell grid.
		ArrayList<TTXLocalMomentImage> photos = localMoment.getImageList();

		boolean hasPic = false;
		if (photos != null) {
			switch (photos.size()) {
				case 0:
					hasPic = false;
					prepareMomentPics0(momentItemView);
					break;
				case 1:
					hasPic = true;
					prepareMomentPics1(momentItemView, null, localMoment);
					break;
				case 2:
					hasPic = true;
					prepareMomentPics2(momentItemView, null, localMoment);
					break;
				case 3:
					hasPic = true;
					prepareMomentPics3(momentItemView, null, localMoment);
					break;
				default:
					hasPic = true;
					prepareMomentPics4(momentItemView, null, localMoment);
					break;
			}
		} else {
			hasPic = false;
			prepareMomentPics0(momentItemView);
		}

		prepareMomentText(momentItemView, localMoment.getContent().getData(), hasPic, localMoment);

		// Local moments carry a PoiBean directly; a null value hides the address line.
		prepareAddress(momentItemView, localMoment.getPoi());

		boolean showDelete = false;
		boolean showAction = false;
		if (localMoment.getFeedId() > 0) {
			showDelete = true;
			showAction = true;
		} else if (localMoment.getCountOfSendFailed() >= 3) {
			showDelete = true;
			// show retry container
			View retryContainerView = momentItemView.findViewById(R.id.retry_container);
			if (retryContainerView != null) {
				retryContainerView.setVisibility(View.VISIBLE);
				retryContainerView.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Resetting the count to 0 means update() no longer pins this moment at
						// the top. It is then placed by its create time again.
						localMoment.setCountOfSendFailed(0);
						notifyDataSetChanged();
					}
				});
			}
		}

		prepareDate(momentItemView, localMoment.getCreateTime(), showDelete, showAction, localMoment.getFeedId(), localMoment);

		preparePraiseAndComment(momentItemView, null, localMoment);
	}

	/**
	 * A null poi hides the whole address container. Otherwise the name opens the poi detail and
	 * the city code is turned into a name.
	 */
	protected void prepareAddress(View momentItemView, final PoiBean poi) {
		View addressContainer = momentItemView.findViewById(R.id.moment_address_container);
		if (poi == null) {
			addressContainer.setVisibility(View.GONE);
		} else {
			addressContainer.setVisibility(View.VISIBLE);
			TextView momentPoiName = (TextView) addressContainer.findViewById(R.id.moment_poi_name);
			momentPoiName.setText(poi.getName());
			momentPoiName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClientLogger.logEvent("EVENT_MOMENT_CLICK_ADDRESS", activity);
					ActivityFlowUtil.startPoiDetail(activity, poi);
				}
			});

			TextView momentCity = (TextView) addressContainer.findViewById(R.id.moment_city);
			String cityName = CityListCache.getInstance().findCityNameByCode(poi.getCity());
			momentCity.setText(cityName);
		}
	}

	/**
	 * Clears justPostedMoment first so that a deleted moment is not pinned again by the following
	 * update().
	 */
	protected void afterDeleteSuccess() {
		justPostedMoment = null;
		notifyDataSetChanged();
	}

	/**
	 * Shows the current user's praise state and returns it. Records are checked by the record
	 * itself and local moments by their feed id. When already praised, the label offers cancel.
	 */
	private boolean updateSelfPraiseInfo(View momentItemView, Object moment) {
		ImageView praiseIcon = (ImageView) momentItemView.findViewById(R.id.moment_action_praise_icon);
		TextView praiseText = (TextView) momentItemView.findViewById(R.id.moment_action_praise_text);

		boolean isPraised = false;
		if (moment instanceof FeedRecord) {
			FeedRecord feedRecord = (FeedRecord) moment;
			isPraised = TTXMomentsManager.getInstance().isPraised(feedRecord);
		} else if (moment instanceof TTXLocalMoment) {
			TTXLocalMoment localMoment = (TTXLocalMoment) moment;
			isPraised = TTXMomentsManager.getInstance().isPraised(localMoment.getFeedId());
		}

		if (isPraised) {
			praiseIcon.setImageResource(R.drawable.moment_action_praise_on);
			praiseText.setText(R.string.cancel);
		} else {
			praiseIcon.setImageResource(R.drawable.moment_action_praise_off);
			praiseText.setText(R.string.praise);
		}

		return isPraised;
	}

	/**
	 * Sets the relative time and wires the delete and action buttons for one row. Delete asks for
	 * confirmation, swaps the button for a progress view, and then takes one of two paths. A
	 * positive feedId deletes on the server and refreshes only on success; failure restores the
	 * button and shows a network error toast. A local moment is also removed from the manager
	 * right away, and if it had no feed id the list refreshes at once.
	 */
	protected void prepareDate(final View momentItemView, long time, boolean showDelete, boolean showAction, final long feedId, final Object moment) {
		TextView dateView = (TextView) momentItemView.findViewById(R.id.moment_create_time);
		dateView.setText(TextUtil.timeTillNow(time, activity));

		View deleteView = momentItemView.findViewById(R.id.moment_delete);
		if (showDelete) {
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					hideCurrentMomentActionBar();

					new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.delete_confirm)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									momentItemView.findViewById(R.id.moment_delete).setVisibility(View.GONE);
									momentItemView.findViewById(R.id.moment_delete_progress).setVisibility(View.VISIBLE);

									if (feedId > 0) {
										TTXMomentsManager.getInstance().deleteMoment(feedId, new TTXMomentsManager.IMomentsCallback() {
											@Override
											public void success() {
												Runnable run = new Runnable() {

													@Override
													public void run() {
														momentItemView.findViewById(R.id.moment_delete).setVisibility(View.VISIBLE);
														momentItemView.findViewById(R.id.moment_delete_progress).setVisibility(View.GONE);
														afterDeleteSuccess();
													}
												};
												// The manager's callbacks may run off the UI thread,
												// so every view change is posted with runOnUiThread.
												activity.runOnUiThread(run);
											}

											@Override
											public void fail() {
												Runnable run = new Runnable() {

													@Override
													public void run() {
														momentItemView.findViewById(R.id.moment_delete).setVisibility(View.VISIBLE);
														momentItemView.findViewById(R.id.moment_delete_progress).setVisibility(View.GONE);
														ViewUtil.showToastMessage(activity, R.string.network_error);
													}
												};
												activity.runOnUiThread(run);
											}
										});
									}
									// Runs after the server request is started. For a posted local
									// moment, the local copy goes at once while the list refresh
									// waits for the server callback.
									if (moment instanceof TTXLocalMoment) {
										momentItemView.findViewById(R.id.moment_delete).setVisibility(View.VISIBLE);
										momentItemView.findViewById(R.id.moment_delete_progress).setVisibility(View.GONE);
										TTXMomentsManager.getInstance().deleteLocalMoment((TTXLocalMoment) moment);
										if (feedId <= 0) {
											afterDeleteSuccess();
										}
									}
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
				}
			});
		} else {
			deleteView.setVisibility(View.GONE);
		}
		// The action icon is optional in the layout. When present, the praise state is refreshed
		// on every bind even if the icon is hidden.
		View actionView = momentItemView.findViewById(R.id.moment_action_icon);
		if (actionView != null) {
			updateSelfPraiseInfo(momentItemView, moment);
			if (showAction) {
				actionView.setVisibility(View.VISIBLE);
				actionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides any bar open in another row, remembers this one, and then toggles
						// it. Tapping the same icon twice closes it.
						final View actionBar = momentItemView.findViewById(R.id.moment_action_bar);
						if (currentMomentActionBar != null && currentMomentActionBar != actionBar) {
							currentMomentActionBar.setVisibility(View.GONE);
						}
						currentMomentActionBar = actionBar;
						if (actionBar.getVisibility() == View.VISIBLE) {
							actionBar.setVisibility(View.GONE);
						} else {
							actionBar.setVisibility(View.VISIBLE);
							// An empty listener makes taps on the bar's background stop at the
							// bar.
							actionBar.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
							// Read once when the bar opens. The praise button sends the opposite
							// state: if isPraised is true, setPraised(false) is published.
							final boolean isPraised = updateSelfPraiseInfo(momentItemView, moment);
							actionBar.findViewById(R.id.moment_action_praise).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Praise, comment and share all require a nickname. Without
									// one, the nickname screen opens and the bar stays open.
									String nickName = ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().getNickName();
									if (nickName == null || nickName.length() == 0) {
										activity.startSetNickName();
									} else {
										currentMomentActionBar.setVisibility(View.GONE);

										TTXPraise praise = new TTXPraise();
										praise.setFeedId(feedId);
										if (isPraised) {
											praise.setPraised(false);
										} else {
											praise.setPraised(true);
										}

										ClientLogger.logEvent("EVENT_MOMENT_CLICK_PRAISE", activity);

										TTXMomentsManager.getInstance().publishNewPraise(praise);
									}
								}
							});

							actionBar.findViewById(R.id.moment_action_comment).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ClientLogger.logEvent("EVENT_MOMENT_CLICK_COMMENT", activity);
									String nickName = ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().getNickName();
									if (nickName == null || nickName.length() == 0) {
										activity.startSetNickName();
									} else {
										currentMomentActionBar.setVisibility(View.GONE);
										activity.showCommentInput(feedId);
									}
								}
							});

							actionBar.findViewById(R.id.moment_action_share).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String nickName = ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().getNickName();
									if (nickName == null || nickName.length() == 0) {
										activity.startSetNickName();
									} else {

										currentMomentActionBar.setVisibility(View.GONE);

										// Picks the image to share as the first cell of whichever
										// grid prepare chose, such as moment_pic_2_1 for the
										// four-cell grid. A local moment with an empty image list
										// also reaches the default case. A record with no picture
										// leaves imageView null.
										LazyLoadingImageView imageView = null;
										long momentId = 0;
										if (moment instanceof TTXLocalMoment) {
											TTXLocalMoment localMoment = (TTXLocalMoment) moment;
											momentId = localMoment.getMomentId();
											ArrayList<TTXLocalMomentImage> photos = localMoment.getImageList();
											if (photos != null) {
												switch (photos.size()) {
													case 1:
														imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_1_1);
														break;
													case 2:
														imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_2_1);
														break;
													case 3:
														imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_3_1);
														break;
													default:
														imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_2_1);
														break;
												}
											}
										} else if (moment instanceof FeedRecord) {
											FeedRecord feedRecord = (FeedRecord) moment;
											FeedBean feedBean = feedRecord.getFeed().getFeedBean();
											momentId = feedBean.getId();

											String feedType = feedBean.getType();
											if ("2".equals(feedType)) {
												imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.forward_poi_image);
											} else if ("6".equals(feedType)) {
												imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.forward_coupon_image);
											} else if ("10".equals(feedType)) {
												imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.forward_hotspot_image_1);
											} else {
												List<String> photos = feedBean.getPhotos();
												if (photos != null) {
													switch (photos.size()) {
														case 0:
															if (feedBean.getPhoto() != null && feedBean.getPhoto().length() > 0) {
																imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_1_1);
															}
															break;
														case 1:
															imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_1_1);
															break;
														case 2:
															imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_2_1);
															break;
														case 3:
															imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_3_1);
															break;
														default:
															imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_2_1);
															break;
													}
												} else {
													if (feedBean.getPhoto() != null && feedBean.getPhoto().length() > 0) {
														imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_1_1);
													}
												}
											}
										}

										// Logs the moment id: the local moment id for local
										// moments, the feed id for records.
										ClientLogger.logEvent("EVENT_MOMENT_OPERATE", activity, "moment_operate", "share_button_click", "moment_id", String.valueOf(momentId));
										TTXShareFlowUtil.startShareMomentFlow(activity, imageView, moment);
									}
								}
							});
						}

					}
				});
			} else {
				actionView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Grid cells prefer a local file, loaded at 70 dp square as converted by ViewUtil.dipToPx.
	 * Otherwise the small remote moment photo is requested.
	 */
	protected void prepareMomentPic(View imageView, String photoId) {
		LazyLoadingImageView lazyLoadingImageView = (LazyLoadingImageView) imageView;
		lazyLoadingImageView.setImageResource(R.drawable.loading_picture);
		if (LocalImageFileHelper.isImageExists(activity, photoId)) {
			int px = ViewUtil.dipToPx(activity, 70);
			lazyLoadingImageView.setImageLocal(photoId, px, px, false);
		} else {
			lazyLoadingImageView.setImage(LazyLoadingImageView.TYPE_MOMENT_PHOTO_SMALL, photoId);
		}
		lazyLoadingImageView.register();
	}

	/**
	 * Resets every grid cell to the placeholder and hides all three forward boxes, so a recycled
	 * row never shows pictures or forwarded content from its previous moment. Each lookup is
	 * null-checked because subclass layouts may omit views.
	 */
	protected void beforePrepareMoment(View momentItemView) {
		LazyLoadingImageView imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_1_1);
		if (imageView != null) {
			imageView.setImageResource(R.drawable.loading_picture);
		}

		imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_2_1);
		if (imageView != null) {
			imageView.setImageResource(R.drawable.loading_picture);
		}

		imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_2_2);
		if (imageView != null) {
			imageView.setImageResource(R.drawable.loading_picture);
		}

		imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_3_1);
		if (imageView != null) {
			imageView.setImageResource(R.drawable.loading_picture);
		}

		imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_3_2);
		if (imageView != null) {
			imageView.setImageResource(R.drawable.loading_picture);
		}

		imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_3_3);
		if (imageView != null) {
			imageView.setImageResource(R.drawable.loading_picture);
		}

		imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_4_1);
		if (imageView != null) {
			imageView.setImageResource(R.drawable.loading_picture);
		}

		imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_4_2);
		if (imageView != null) {
			imageView.setImageResource(R.drawable.loading_picture);
		}

		imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_4_3);
		if (imageView != null) {
			imageView.setImageResource(R.drawable.loading_picture);
		}

		imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_4_4);
		if (imageView != null) {
			imageView.setImageResource(R.drawable.loading_picture);
		}

		View container = momentItemView.findViewById(R.id.moment_forward_poi_container);
		if (container != null) {
			container.setVisibility(View.GONE);
		}

		container = momentItemView.findViewById(R.id.moment_forward_coupon_container);
		if (container != null) {
			container.setVisibility(View.GONE);
		}

		container = momentItemView.findViewById(R.id.moment_forward_hotspot_container);
		if (container != null) {
			container.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a 2x2 grid from container 2 (cells 2_1 and 2_2) and container 4 (cells 4_1 and 4_2).
	 * Cells 4_3 and 4_4 are not filled here. The caller must ensure at least four photos. All
	 * listeners share one list, which is complete before any tap can happen, and each opens the
	 * gallery at its own index k.
	 */
	protected void prepareMomentPics4(View momentItemView, FeedBean feedBean, TTXLocalMoment localMoment) {
		momentItemView.findViewById(R.id.moment_pic_container_1).setVisibility(View.GONE);
		momentItemView.findViewById(R.id.moment_pic_container_2).setVisibility(View.VISIBLE);
		momentItemView.findViewById(R.id.moment_pic_container_3).setVisibility(View.GONE);
		momentItemView.findViewById(R.id.moment_pic_container_4).setVisibility(View.VISIBLE);

		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			String photoId;
			if (feedBean != null) {
				photoId = feedBean.getPhotos().get(i);
			} else {
				photoId = localMoment.getImageList().get(i).getImageId();
			}
			list.add(photoId);
			final int k = i;
			switch (i) {
				case 0:
					// find 2_1
					View imageView = momentItemView.findViewById(R.id.moment_pic_2_1);
					prepareMomentPic(imageView, photoId);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClientLogger.logEvent("EVENT_MOMENT_CLICK_PHOTOS", activity);
							ActivityFlowUtil.startImageGallery(activity, 0, list, k);
						}
					});
					break;
				case 1:
					// find 2_2
					imageView = momentItemView.findViewById(R.id.moment_pic_2_2);
					prepareMomentPic(imageView, photoId);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClientLogger.logEvent("EVENT_MOMENT_CLICK_PHOTOS", activity);
							ActivityFlowUtil.startImageGallery(activity, 0, list, k);
						}
					});
					break;
				case 2:
					// find 4_1
					imageView = momentItemView.findViewById(R.id.moment_pic_4_1);
					prepareMomentPic(imageView, photoId);

					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClientLogger.logEvent("EVENT_MOMENT_CLICK_PHOTOS", activity);
							ActivityFlowUtil.startImageGallery(activity, 0, list, k);
						}
					});
					break;
				case 3:
					// find 4_2
					imageView = momentItemView.findViewById(R.id.moment_pic_4_2);
					prepareMomentPic(imageView, photoId);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClientLogger.logEvent("EVENT_MOMENT_CLICK_PHOTOS", activity);
							ActivityFlowUtil.startImageGallery(activity, 0, list, k);
						}
					});

					break;
				default:
					break;
			}
		}
	}

	/**
	 * Three photos go in the single row of container 3, and each cell opens the gallery at its own
	 * index. The caller must ensure at least three photos.
	 */
	protected void prepareMomentPics3(View momentItemView, FeedBean feedBean, TTXLocalMoment localMoment) {
		momentItemView.findViewById(R.id.moment_pic_container_1).setVisibility(View.GONE);
		momentItemView.findViewById(R.id.moment_pic_container_2).setVisibility(View.GONE);
		momentItemView.findViewById(R.id.moment_pic_container_3).setVisibility(View.VISIBLE);
		momentItemView.findViewById(R.id.moment_pic_container_4).setVisibility(View.GONE);

		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			String photoId;
			if (feedBean != null) {
				photoId = feedBean.getPhotos().get(i);
			} else {
				photoId = localMoment.getImageList().get(i).getImageId();
			}
			list.add(photoId);
			final int k = i;
			switch (i) {
				case 0:
					// find 3_1
					View imageView = momentItemView.findViewById(R.id.moment_pic_3_1);
					prepareMomentPic(imageView, photoId);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClientLogger.logEvent("EVENT_MOMENT_CLICK_PHOTOS", activity);
							ActivityFlowUtil.startImageGallery(activity, 0, list, k);
						}
					});
					break;
				case 1:
					// find 3_2
					imageView = momentItemView.findViewById(R.id.moment_pic_3_2);
					prepareMomentPic(imageView, photoId);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClientLogger.logEvent("EVENT_MOMENT_CLICK_PHOTOS", activity);
							ActivityFlowUtil.startImageGallery(activity, 0, list, k);
						}
					});
					break;
				case 2:
					// find 3_3
					imageView = momentItemView.findViewById(R.id.moment_pic_3_3);
					prepareMomentPic(imageView, photoId);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClientLogger.logEvent("EVENT_MOMENT_CLICK_PHOTOS", activity);
							ActivityFlowUtil.startImageGallery(activity, 0, list, k);
						}
					});
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Two photos go in container 2. Each listener captures the shared list and its own index k.
	 */
	protected void prepareMomentPics2(View momentItemView, FeedBean feedBean, TTXLocalMoment localMoment) {
		momentItemView.findViewById(R.id.moment_pic_container_1).setVisibility(View.GONE);
		momentItemView.findViewById(R.id.moment_pic_container_2).setVisibility(View.VISIBLE);
		momentItemView.findViewById(R.id.moment_pic_container_3).setVisibility(View.GONE);
		momentItemView.findViewById(R.id.moment_pic_container_4).setVisibility(View.GONE);

		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			String photoId;
			if (feedBean != null) {
				photoId = feedBean.getPhotos().get(i);
			} else {
				photoId = localMoment.getImageList().get(i).getImageId();
			}
			list.add(photoId);
			final int k = i;
			switch (i) {
				case 0:
					// find 2_1
					View imageView = momentItemView.findViewById(R.id.moment_pic_2_1);
					prepareMomentPic(imageView, photoId);

					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClientLogger.logEvent("EVENT_MOMENT_CLICK_PHOTOS", activity);
							ActivityFlowUtil.startImageGallery(activity, 0, list, k);
						}
					});
					break;
				case 1:
					// find 2_2
					imageView = momentItemView.findViewById(R.id.moment_pic_2_2);
					prepareMomentPic(imageView, photoId);

					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClientLogger.logEvent("EVENT_MOMENT_CLICK_PHOTOS", activity);
							ActivityFlowUtil.startImageGallery(activity, 0, list, k);
						}
					});
					break;
				default:
					break;
			}

		}
	}

	/**
	 * A single photo fits into a 150 dp box scaled to its aspect ratio. Example: density 2 with an
	 * 800x400 photo gives 300x150 px, and a 300x600 photo gives 150x300 px. Equal sides keep the
	 * 300x300 square. Server records use the first entry of photos, or the single photo field if
	 * the list is empty. Local moments use image 0 with its own size.
	 */
	protected void prepareMomentPics1(View momentItemView, FeedBean feedBean, TTXLocalMoment localMoment) {
		momentItemView.findViewById(R.id.moment_pic_container_1).setVisibility(View.VISIBLE);
		momentItemView.findViewById(R.id.moment_pic_container_2).setVisibility(View.GONE);
		momentItemView.findViewById(R.id.moment_pic_container_3).setVisibility(View.GONE);
		momentItemView.findViewById(R.id.moment_pic_container_4).setVisibility(View.GONE);

		String photoId;
		float density = activity.getResources().getDisplayMetrics().density;

		float photoWidth = density * 150;
		float photoHeight = density * 150;

		if (feedBean != null) {
			photoId = feedBean.getPhotos() == null || feedBean.getPhotos().isEmpty() ? null : feedBean.getPhotos().get(0);
			if (photoId == null) {
				photoId = feedBean.getPhoto();
			}
			float w = feedBean.getPhotoWidth();
			float h = feedBean.getPhotoHeight();
			if (w > h) {
				photoHeight = photoHeight * h / w;
			} else if (h > w) {
				photoWidth = photoWidth * w / h;
			}
		} else {
			TTXLocalMomentImage localMomentImage = localMoment.getImageList().get(0);
			photoId = localMomentImage.getImageId();
			float w = localMomentImage.getWidth();
			float h = localMomentImage.getHeight();
			if (w > h) {
				photoHeight = photoHeight * h / w;
			} else if (h > w) {
				photoWidth = photoWidth * w / h;
			}
		}

		final String tempPhotoId = photoId;

		LazyLoadingImageView imageView = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_pic_1_1);

		// Replacing the layout params assumes the parent of moment_pic_1_1 is a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) photoWidth, (int) photoHeight);
		imageView.setLayoutParams(layoutParams);

		imageView.setImageResource(R.drawable.loading_picture);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> list = new ArrayList<String>();
				list.add(tempPhotoId);
				ClientLogger.logEvent("EVENT_MOMENT_CLICK_PHOTOS", activity);
				ActivityFlowUtil.startImageGallery(activity, 0, list, 0);
			}
		});

		// Unlike the grid cells, the single photo is loaded at the computed size rather than by
		// image type.
		if (LocalImageFileHelper.isImageExists(activity, photoId)) {
			imageView.setImageLocal(photoId, (int) photoWidth, (int) photoHeight, false);
		} else {
			imageView.setImageRemote(photoId, (int) photoWidth, (int) photoHeight, false);
		}

		imageView.register();
	}

	/**
	 * Hides all four grids, used for moments without pictures and for forwarded or deleted ones.
	 */
	protected void prepareMomentPics0(View momentItemView) {
		momentItemView.findViewById(R.id.moment_pic_container_1).setVisibility(View.GONE);
		momentItemView.findViewById(R.id.moment_pic_container_2).setVisibility(View.GONE);
		momentItemView.findViewById(R.id.moment_pic_container_3).setVisibility(View.GONE);
		momentItemView.findViewById(R.id.moment_pic_container_4).setVisibility(View.GONE);
	}

	protected void prepareUserName(View momentItemView, String userName) {
		TextView momentUserName = (TextView) momentItemView.findViewById(R.id.moment_user_name);
		if (momentUserName != null) {
			momentUserName.setText(userName);
		}
	}

	/**
	 * Shows the default avatar until the lazy load completes. Tapping the avatar opens that user's
	 * profile or moments.
	 */
	protected void prepareUserIcon(View momentItemView, final UserInfoBean userInfoBean) {
		LazyLoadingImageView avatar = (LazyLoadingImageView) momentItemView.findViewById(R.id.moment_user_icon);
		if (avatar != null) {
			avatar.setImageResource(R.drawable.default_avatar_icon);
			avatar.setImage(LazyLoadingImageView.TYPE_USER_ICON, userInfoBean.getPhoto());
			avatar.register();
			avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityFlowUtil.startUserProfileOrMoments(activity, userInfoBean);
				}
			});
		}
	}

	/**
	 * Types "2", "6" and "10" get their own hint. Any other forwarded feed shows the generic share
	 * hint, and everything else hides it.
	 */
	protected void prepareShareHint(View momentItemView, FeedBean feedBean) {
		TextView hintView = (TextView) momentItemView.findViewById(R.id.moment_share_hint);
		if (hintView != null) {
			String feedType = feedBean.getType();
			if ("2".equals(feedType)) {
				hintView.setVisibility(View.VISIBLE);
				hintView.setText(R.string.moment_share_poi);
			} else if ("6".equals(feedType)) {
				hintView.setVisibility(View.VISIBLE);
				hintView.setText(R.string.moment_share_coupon);
			} else if ("10".equals(feedType)) {
				hintView.setVisibility(View.VISIBLE);
				hintView.setText(R.string.moment_share_hotspot);
			} else if (feedBean.isForward()) {
				hintView.setVisibility(View.VISIBLE);
				hintView.setText(R.string.share_say_say);
			} else {
				hintView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The three parts of the expandable text are bound on every call before the text is set.
	 * prepareViewForCopy then attaches the copy behaviour for the same text.
	 */
	protected void prepareMomentText(View momentItemView, String text, boolean hasPic, Object moment) {
		ExpandableTextView momentText = (ExpandableTextView) momentItemView.findViewById(R.id.moment_text);
		momentText.setTextFull((TextView) momentText.findViewById(R.id.text_full));
		momentText.setTextEnclosed((TextView) momentText.findViewById(R.id.text_enclosed));
		momentText.setTextExpandButton((TextView) momentText.findViewById(R.id.text_expand_button));

		momentText.setText(text);

		ViewUtil.prepareViewForCopy(activity, momentText, text);
	}

	/**
	 * Joins aliases with ", ", so three users give "alias1, alias2, alias3". An empty list leaves
	 * the text empty.
	 */
	protected void preparePraisePart(View momentItemView, ArrayList<UserInfo> praisedUsers) {

		TextView praiseName = (TextView) momentItemView.findViewById(R.id.comment_praise_name);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < praisedUsers.size(); i++) {
			UserInfo userInfo = praisedUsers.get(i);
			if (i == 0) {
				sb.append(userInfo.getUserInfoBean().getAliasPreferred());
			} else {
				sb.append(", ").append(userInfo.getUserInfoBean().getAliasPreferred());
			}
		}
		praiseName.setText(sb.toString());
	}

	/**
	 * Four layouts are possible. Praises and comments show with a separator; praises alone show
	 * without a separator or comment part; comments alone hide the praise part; and with neither
	 * the container is hidden. The manager's lists must be non-null.
	 */
	protected void preparePraiseAndComment(View momentItemView, FeedRecord feedRecord, TTXLocalMoment localMoment) {
		ArrayList<UserInfo> praisedUsers = TTXMomentsManager.getInstance().getPraisedUsers(feedRecord, localMoment);
		ArrayList combinedComments = TTXMomentsManager.getInstance().getCombinedComments(feedRecord, localMoment);

		if (praisedUsers.size() > 0) {
			preparePraisePart(momentItemView, praisedUsers);
			if (combinedComments.size() > 0) {
				momentItemView.findViewById(R.id.comment_container).setVisibility(View.VISIBLE);
				momentItemView.findViewById(R.id.comment_praise_part).setVisibility(View.VISIBLE);
				momentItemView.findViewById(R.id.comment_praise_seperator).setVisibility(View.VISIBLE);
				LinearLayout commentPart = (LinearLayout) momentItemView.findViewById(R.id.comment_comment_part);
				commentPart.setVisibility(View.VISIBLE);
				prepareComments(commentPart, combinedComments);
			} else {
				momentItemView.findViewById(R.id.comment_container).setVisibility(View.VISIBLE);
				momentItemView.findViewById(R.id.comment_praise_part).setVisibility(View.VISIBLE);
				momentItemView.findViewById(R.id.comment_praise_seperator).setVisibility(View.GONE);
				momentItemView.findViewById(R.id.comment_comment_part).setVisibility(View.GONE);
			}
		} else if (combinedComments.size() > 0) {
			momentItemView.findViewById(R.id.comment_container).setVisibility(View.VISIBLE);
			momentItemView.findViewById(R.id.comment_praise_part).setVisibility(View.GONE);
			momentItemView.findViewById(R.id.comment_praise_seperator).setVisibility(View.GONE);
			LinearLayout commentPart = (LinearLayout) momentItemView.findViewById(R.id.comment_comment_part);
			commentPart.setVisibility(View.VISIBLE);
			prepareComments(commentPart, combinedComments);
		} else {
			momentItemView.findViewById(R.id.comment_container).setVisibility(View.GONE);
		}
	}

	/**
	 * Layout hook for one comment row. Whether this layout contains moment_comment_user_icon
	 * decides which of the two styles prepareComments renders.
	 */
	protected int getCommentTextLayout() {
		return R.layout.moment_list_item_comment_text;
	}

	/**
	 * Reuses the child views of commentPart. It inflates only the missing ones, binds the first
	 * commentSize children, and hides the rest. Example: 2 children and 5 comments inflate 3 more.
	 * A later bind with 1 comment hides children 1 to 4. Every child root must be a LinearLayout.
	 */
	private void prepareComments(LinearLayout commentPart, ArrayList combinedComments) {
		// if there are fewer views than comments, inflate the missing views
		int childCount = commentPart.getChildCount();
		int commentSize = combinedComments.size();
		// When there are already enough children, the bound is zero or negative and nothing is
		// inflated.
		for (int i = 0; i < commentSize - childCount; i++) {
			View v = LayoutInflater.from(activity).inflate(getCommentTextLayout(), null);
			commentPart.addView(v);
		}

		childCount = commentPart.getChildCount();
		for (int i = 0; i < commentSize; i++) {
			LinearLayout commentView = (LinearLayout) commentPart.getChildAt(i);
			commentView.setVisibility(View.VISIBLE);
			TextView commentText = (TextView) commentView.findViewById(R.id.moment_comment_text_view);

			Object comment = combinedComments.get(i);
			long commentCreateTime = 0;
			UserInfoBean fromUserInfoBean = null;
			String fromName = null;
			String toName = null;
			String content = null;

			if (comment instanceof FeedCommentBean) {
				final FeedCommentBean feedCommentBean = (FeedCommentBean) comment;
				commentCreateTime = feedCommentBean.getCreateTime();
				content = feedCommentBean.getContent();

				// A server comment without user info is hidden. Its child still occupies the slot,
				// so the later comments keep their positions.
				if (feedCommentBean.getUserInfo() == null || feedCommentBean.getUserInfo().getUserInfoBean() == null) {
					commentView.setVisibility(View.GONE);
					continue;
				}

				fromUserInfoBean = feedCommentBean.getUserInfo().getUserInfoBean();
				fromName = fromUserInfoBean.getAliasPreferred();
				if (feedCommentBean.getReplyUserInfo() != null) {
					toName = feedCommentBean.getReplyUserInfo().getUserInfoBean().getAliasPreferred();
				}

				// remove old click listener : when new data is bound , its click listener is old data
				commentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClientLogger.logEvent("EVENT_MOMENT_CLICK_COMMENT", activity);
						// when other : activity will deal
						if (feedCommentBean.getUserId() == ContextManager.getInstance().getCurrentUserId()) {
							new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.delete_confirm)
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											TTXDeleteComment delComment = new TTXDeleteComment();
											delComment.setCommentId(feedCommentBean.getId());
											TTXMomentsManager.getInstance().publishDeleteComment(delComment);
										}
									}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
						} else {
							// show input
							activity.showCommentInput(feedCommentBean.getFeedId(), feedCommentBean.getUserInfo());
						}
					}
				});
			} else if (comment instanceof TTXLocalComment) {
				final TTXLocalComment localComment = (TTXLocalComment) comment;
				commentCreateTime = localComment.getCreateTime();
				content = localComment.getContent();

				// Local comments are always by the current user. The reply target is looked up
				// among friends first, then in the cache's user table. If neither has it, the
				// comment shows no reply prefix.
				fromUserInfoBean = ContextManager.getInstance().getAccount().getAccountBean().getUserInfo();
				fromName = fromUserInfoBean.getAliasPreferred();
				if (localComment.getReplyUserId() > 0) {
					UserInfo userInfo = FriendManager.getInstance().findFriendById(localComment.getReplyUserId());
					if (userInfo == null && momentsCache != null) {
						userInfo = momentsCache.getUserInfoTable().get(localComment.getReplyUserId());
					}
					if (userInfo != null) {
						toName = userInfo.getUserInfoBean().getAliasPreferred();
					}
				}

				// remove old click listener : when new data is bound , its click listener is old data
				commentView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A local comment can only be deleted once it has a server comment id.
						// Taps on a pending comment do nothing and log nothing.
						if (localComment.getCommentId() > 0) {
							ClientLogger.logEvent("EVENT_MOMENT_CLICK_COMMENT", activity);
							new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.delete_confirm)
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											TTXDeleteComment delComment = new TTXDeleteComment();
											delComment.setCommentId(localComment.getCommentId());
											TTXMomentsManager.getInstance().publishDeleteComment(delComment);
										}
									}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
						}
					}
				});
			}

			// A layout without an avatar puts the bold author name inline before the text. A
			// layout with an avatar shows a separate name and time and only the reply prefix
			// inline.
			LazyLoadingImageView momentCommentUserIcon = (LazyLoadingImageView) commentView.findViewById(R.id.moment_comment_user_icon);
			if (momentCommentUserIcon == null) {
				Spanned prefix;
				if (toName != null) {
					String reply = activity.getResources().getString(R.string.reply);
					StringBuffer sb = new StringBuffer();
					// Names are HTML-escaped before going into the markup. String.valueOf turns a
					// null author name into the text "null".
					sb.append("<b><font color=#333333>").append(TextUtils.htmlEncode(String.valueOf(fromName))).append("</font></b> ").append(reply)
							.append(" <b><font color=#333333>").append(TextUtils.htmlEncode(toName)).append("</font></b>: ");
					prefix = Html.fromHtml(sb.toString());
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append("<b><font color=#333333>").append(TextUtils.htmlEncode(String.valueOf(fromName))).append("</font></b>: ");

					prefix = Html.fromHtml(sb.toString());
				}
				// The content is appended after the parsed prefix as plain text, so markup inside
				// a comment is not interpreted.
				SpannableStringBuilder contentBuilder = new SpannableStringBuilder(prefix);
				contentBuilder.append(content);
				commentText.setText(contentBuilder);
			} else {

				momentCommentUserIcon.setImageResource(R.drawable.default_avatar_icon);
				momentCommentUserIcon.setImage(LazyLoadingImageView.TYPE_USER_ICON, fromUserInfoBean.getPhoto());
				momentCommentUserIcon.register();
				final UserInfoBean tempUserInfoBean = fromUserInfoBean;
				momentCommentUserIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityFlowUtil.startUserProfileOrMoments(activity, tempUserInfoBean);
					}
				});

				if (toName != null) {
					String reply = activity.getResources().getString(R.string.reply);
					StringBuffer sb = new StringBuffer();
					sb.append(reply).append(" <b><font color=#333333>").append(TextUtils.htmlEncode(toName)).append("</font></b>: ");
					Spanned prefix;
					prefix = Html.fromHtml(sb.toString());
					SpannableStringBuilder contentBuilder = new SpannableStringBuilder(prefix);
					contentBuilder.append(content);
					commentText.setText(contentBuilder);
				} else {
					commentText.setText(content);
				}

				TextView momentCommentUserName = (TextView) commentView.findViewById(R.id.moment_comment_user_name);
				if (momentCommentUserName != null) {
					momentCommentUserName.setText(fromUserInfoBean.getAliasPreferred());
				}

				TextView momentCommentTime = (TextView) commentView.findViewById(R.id.moment_comment_time);
				if (momentCommentTime != null) {
					momentCommentTime.setText(TextUtil.timeTillNow(commentCreateTime, activity));
				}
			}

			// The copy action takes only the comment body, without the name prefix.
			ViewUtil.prepareViewForCopy(activity, commentView, content);
		}

		// hide the rest views
		for (int i = childCount - 1; i >= commentSize; i--) {
			View commentView = commentPart.getChildAt(i);
			commentView.setVisibility(View.GONE);
		}
	}
}
