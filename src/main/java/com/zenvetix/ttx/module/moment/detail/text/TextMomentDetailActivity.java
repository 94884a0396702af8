/*
 * Shows one moment in detail. It takes that moment either from a network fetch or from the entry
 * the shared TTXMomentsManager list already points at. When launched with a positive feedId, it
 * empties the manager's shared list before base setup. It then fetches the feed detail, wraps it
 * in a FeedRecord, stores that record as the list's only entry at index 0, and refreshes the
 * adapter on the UI thread. The "more" button reads the same shared entry to offer delete for the
 * user's own moment or report for anyone else's.
 */
package com.zenvetix.ttx.module.moment.detail.text;

import android.os.Bundle;
import android.view.View;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.common.CommonPopupMenu;
import com.zenvetix.ttx.module.common.CommonPopupMenuItem;
import com.zenvetix.ttx.module.moment.BasicMomentsActivity;
import com.zenvetix.ttx.module.moment.TTXMomentsCache;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.module.moment.moments.MomentsAdapter;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.FeedDetailRequest;
import com.zenvetix.ttx.network.protocal.FeedDetailResponse;
import com.zenvetix.ttx.network.protocal.FeedbackRequest;
import com.zenvetix.ttx.network.protocal.FeedbackResponse;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FeedViewHelper;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.Feed;
import com.fenvovel.ttx.data.feed.FeedRecord;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.FeedCommentBean;
import com.fenvovel.ttx.data.protocol.beans.FeedDetailBean;
import com.fenvovel.ttx.data.protocol.beans.FeedRecordBean;
import com.fenvovel.ttx.data.protocol.beans.HotspotBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TextMomentDetailActivity extends BasicMomentsActivity {

	/**
	 * Stays zero when the intent has no extras or no positive id; it then selects the current
	 * cache rather than the general one and skips the fetch.
	 */
	private long feedId;

	private static final int MORE_DELETE = 1;
	private static final int MORE_REPORT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			feedId = bundle.getLong("feedId");
			// The shared list is emptied before super.onCreate because the adapter's update copies
			// an entry only from a non-empty list, so a previously selected moment is not shown
			// while the detail request is pending.
			if (feedId > 0) {
				TTXMomentsManager.getInstance().setCombinedMoments(null);
				TTXMomentsManager.getInstance().setIndexOfCombinedMoments(0);
			}
		}

		super.onCreate(savedInstanceState);

		momentListView.setDisabled(true);
		ViewUtil.setScreenTitle(this, R.string.detail);

		if (feedId > 0) {
			FeedDetailRequest request = new FeedDetailRequest(feedId);
			NetworkTask.execute(request, new IActionListener() {
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response) {
					FeedDetailResponse feedDetailResponse = new FeedDetailResponse(response);
					FeedDetailBean feedDetailBean = feedDetailResponse.getFeedDetailBean();
					// A null detail bean, for example from a failed request, closes the screen
					// instead of showing an empty list.
					if (feedDetailBean != null) {
						FeedBean feedBean = feedDetailBean.getFeed();
						String feedType = feedBean.getType();

						// One table is passed to every lookup below, for the author, each
						// commenter and each reply target, so all of them share the same lookup
						// table within this response.
						Hashtable<Long, UserInfo> userTable = new Hashtable<Long, UserInfo>();
						Feed feed = new Feed();
						feed.setFeedBean(feedBean);
						UserInfo userInfo = FeedViewHelper.findOrCreateUser(feedBean.getUserId(), feedDetailBean.getUserList(), userTable);
						feed.setUserInfo(userInfo);

						List<FeedCommentBean> commentList = feedBean.getCommentList();
						if (commentList != null) {
							for (FeedCommentBean comment : commentList) {
								UserInfo user = FeedViewHelper.findOrCreateUser(comment.getUserId(), feedDetailBean.getUserList(), userTable);
								comment.setUserInfo(user);

								UserInfo replyUser = FeedViewHelper.findOrCreateUser(comment.getReplyUserId(), feedDetailBean.getUserList(),
										userTable);
								comment.setReplyUserInfo(replyUser);
							}
						}

						PoiBean poiBean = feedDetailBean.getPoi();
						// The reference target depends on the feed type string: "0" or "2" with a
						// POI gets a Poi, "6" with a coupon gets a coupon instance, and "10" gets
						// the first hotspot. Since feedType equals at most one of these, at most
						// one branch sets the target.
						if (poiBean != null && ("0".equals(feedType) || "2".equals(feedType))) {
							Poi poi = new Poi(poiBean);
							feed.setReferenceTarget(poi);
						}

						CouponBean couponBean = feedDetailBean.getCoupon();
						if (couponBean != null && "6".equals(feedType)) {
							CouponInstBean couponInstBean = new CouponInstBean();
							couponInstBean.setCouponJson(couponBean);
							// The response's own POI wins; the coupon's embedded POI is used only
							// when the response carries none.
							PoiBean poiInfo = (poiBean != null ? poiBean : couponInstBean.getPoiInfo());
							if (poiInfo != null) {
								couponInstBean.setPoiInfo(poiInfo);
								couponInstBean.setPoiId(poiInfo.getId());
							}
							feed.setReferenceTarget(couponInstBean);
						}

						List<HotspotBean> hotspotList = feedDetailBean.getHotspotList();
						if (hotspotList != null && hotspotList.size() > 0 && "10".equals(feedType)) {
							HotspotBean hotspotBean = hotspotList.get(0);
							feed.setReferenceTarget(hotspotBean);
						}

						// The record is built from a bean holding only the id, and then the
						// assembled feed is attached to it.
						FeedRecordBean feedRecordBean = new FeedRecordBean();
						feedRecordBean.setFeedId(feedId);
						FeedRecord feedRecord = new FeedRecord(feedRecordBean);
						feedRecord.setFeed(feed);

						ArrayList<Object> tempList = new ArrayList<Object>();
						tempList.add(feedRecord);
						// The list holds exactly this record, so index 0 is the only valid
						// position.
						TTXMomentsManager.getInstance().setCombinedMoments(tempList);
						TTXMomentsManager.getInstance().setIndexOfCombinedMoments(0);

						// Posted with runOnUiThread because the list adapter must be notified on
						// the UI thread; the null check covers an adapter that is not yet set.
						Runnable run = new Runnable() {
							@Override
							public void run() {
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						};
						runOnUiThread(run);
					} else {
						finish();
					}
				}
			});
		}

		findViewById(R.id.common_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList tempList = TTXMomentsManager.getInstance().getCombinedMoments();
				int index = TTXMomentsManager.getInstance().getIndexOfCombinedMoments();
				// The record is read from the shared list at the manager's current index; if the
				// list is empty or that entry is not a FeedRecord, no menu opens.
				final FeedRecord feedRecord = (tempList != null && tempList.size() > 0 && tempList.get(index) instanceof FeedRecord ? (FeedRecord) tempList.get(index) : null);

				if (feedRecord != null) {
					ViewUtil.startPopupMenu(TextMomentDetailActivity.this, v, new CommonPopupMenu.ICommonPopupMenuHandler() {
						@Override
						public void onMenuItemSelected(CommonPopupMenuItem item) {
							// Item indices come from getMenuData; Cancel carries 0 and falls
							// through to the default case, doing nothing.
							switch (item.getItemIndex()) {
							case MORE_DELETE: {
								ClientLogger.logEvent("EVENT_PHOTO_MOMENT_DELETE", TextMomentDetailActivity.this);
								// The screen closes only on success; a failed delete leaves it
								// open with no message.
								TTXMomentsManager.getInstance().deleteMoment(feedRecord.getFeed().getFeedBean().getId(),
										new TTXMomentsManager.IMomentsCallback() {
											@Override
											public void success() {
												finish();
											}

											@Override
											public void fail() {
											}
										});
							}
								break;
							case MORE_REPORT: {
								ClientLogger.logEvent("EVENT_PHOTO_MOMENT_REPORT", TextMomentDetailActivity.this);
								Map<String, Object> dataMap = new HashMap<String, Object>();
								// When the screen was opened without an id, the id of the
								// displayed record is reported instead.
								if (feedId > 0) {
									dataMap.put("feedId", feedId);
								} else {
									dataMap.put("feedId", feedRecord.getFeed().getFeedBean().getId());
								}
								dataMap.put("content", "");
								String jsonData = JsonSerializer.getInstance().toJson(dataMap);
								// The report is sent as a JSON map holding the id and empty
								// content, tagged "FEED"; only a successful response produces a
								// toast.
								FeedbackRequest feedbackRequest = new FeedbackRequest(jsonData, "FEED", "");
								NetworkTask.execute(feedbackRequest, new IActionListener() {
									@Override
									public void actionFinished(HttpRequest request, HttpResponse response) {
										FeedbackResponse feedbackResponse = new FeedbackResponse(response);
										if (feedbackResponse.isSuccess()) {
											ViewUtil.showToastMessage(TextMomentDetailActivity.this, R.string.report_success);
										}
									}
								});
							}
								break;
							default:
								break;
							}
						}

						@Override
						public Vector<CommonPopupMenuItem> getMenuData(int id) {
							Vector<CommonPopupMenuItem> menuData = new Vector<CommonPopupMenuItem>();
							// The menu always has two entries: Delete when the moment's author is
							// the current user, otherwise Report, and then Cancel.
							if (feedRecord.getFeed().getFeedBean().getUserId() == ContextManager.getInstance().getCurrentUserId()) {
								menuData.add(new CommonPopupMenuItem(getString(R.string.delete), MORE_DELETE));
							} else {
								menuData.add(new CommonPopupMenuItem(getString(R.string.menu_report), MORE_REPORT));
							}
							menuData.add(new CommonPopupMenuItem(getString(R.string.cancel), 0));
							return menuData;
						}
					});
				}
			}
		});
	}

	@Override
	protected TTXMomentsCache getMomentsCache() {
		// A fetched moment uses the manager's general cache, while a moment opened from an
		// existing list uses the current one.
		return feedId > 0 ? TTXMomentsManager.getInstance().getMomentsCache() : TTXMomentsManager.getInstance().getCurrentMomentsCache();
	}

	/**
	 * Both are left empty: the shown moment comes only from the fetch in onCreate or the manager's
	 * current entry.
	 */
	@Override
	protected void refreshMoments() {
	}

	@Override
	protected void loadHistoryMoments() {
	}

	@Override
	protected View getHeaderItemView() {
		return null;
	}

	@Override
	protected MomentsAdapter getAdapter() {
		return new TextMomentDetailAdapter(this, getMomentsCache());
	}

	@Override
	protected int getContentViewId() {
		return R.layout.moment_text_detail;
	}
}
