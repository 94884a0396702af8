/*
 * Drives the nearby-places screen as a PureMVC mediator. It turns notifications into view changes
 * and turns user actions into command notifications such as CMD_GET_GPS, CMD_GET_POI_COUPON and
 * CMD_LOAD_MORE, passing the shared surroundingMenuData as the request body. SHOW_MAIN must be
 * handled before the other view notifications, because it inflates the layout and assigns every
 * view field they use. The POI and coupon modes each have their own list, ad banner, distance
 * array and order array; switchSurroundingData chooses between them. The two load-more flags keep
 * one load-more request per list in flight until a success or error notification clears them.
 */
package com.zenvetix.ttx.module.surrounding.view;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.adv.AdvManager;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.category.PoiCategory;
import com.zenvetix.ttx.module.common.CategoryListViewAdapter;
import com.zenvetix.ttx.module.common.CommonPopMenuItem;
import com.zenvetix.ttx.module.common.IDistanceItemSelectedHandler;
import com.zenvetix.ttx.module.surrounding.SurroundingActivity;
import com.zenvetix.ttx.module.surrounding.model.SurroundingData;
import com.zenvetix.ttx.module.surrounding.model.SurroundingManager;
import com.zenvetix.ttx.module.surrounding.model.SurroundingPopMenuData;
import com.zenvetix.ttx.ui.PullRefreshHeader;
import com.zenvetix.ttx.ui.PullRefreshListView;
import com.zenvetix.ttx.ui.view.CustomizeTabHostV2;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.PreferenceUtil;
import com.zenvetix.ttx.util.TTXUriHelper;
import com.zenvetix.ttx.util.TitleViewUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.framework.handset.HandsetUtil;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;

import org.puremvc.java.multicore.interfaces.INotification;

public class SurroundingMediator extends CommonMediator {
	public static final String MEDIATOR_NAME = "SurroundingMediator";
	
	/**
	 * Tab positions in the three-tab host built by initTopTab: distance, category and sort order.
	 */
	final static int TAB_INDEX_DISTANCE = 0;
	final static int TAB_INDEX_CATEGORY = 1;
	final static int TAB_INDEX_ORDER = 2;

	/**
	 * Positions in the R.array.surrounding_title_category dropdown, passed as position to
	 * switchSurroundingData. These differ from the data type codes used by SurroundingManager (0
	 * POI, 1 coupon) and from ActivityFlowUtil.currentSurroundingIndex (1 POI, 2 coupon).
	 */
	final static int TITLE_INDEX_POI = 0;
	final static int TITLE_INDEX_COUPON = 1;
	final static int TITLE_INDEX_TOOL = 2;
	final static int TITLE_INDEX_ACTIVITY = 3;

	/**
	 * Current filter state (distance index, category, order) for the active mode, sent as the body
	 * of every fetch and load-more notification. It is created once and then refreshed in place by
	 * initMenuData.
	 */
	private SurroundingPopMenuData surroundingMenuData;
	private LinearLayout listLayout;
	private View searchNoResultView;
	private TextView noResultText;
	private TextView infoArea;
	private PullRefreshListView hotPoiList;
	private View hotPoiListContainer;
	private PullRefreshListView couponList;
	private View couponListContainer;
	private View advertisementPoiLayout;
	private View advertisementCouponLayout;
	private CustomizeTabHostV2 tabManager;

	/**
	 * False while a POI load-more request is pending. It is set false when a request is sent and
	 * set back to true by updateLoadMoreSuccess or updateLoadMoreError, which stops a second
	 * request while one is in flight.
	 */
	private boolean isLoadMorePoiDone = true;
	private boolean isLoadMoreCouponDone = true;

	/**
	 * Loaded by setupSurroundingContent for the active mode. setupTopTabContent and the tab popups
	 * index into these arrays, so they must be loaded first.
	 */
	private String[] distanceArray = null;
	private String[] orderArray = null;
	private RelativeLayout couponAdvLayout;
	private RelativeLayout poiAdvLayout;

	public SurroundingMediator(CommonMvcActivity activity) {
		super(activity, MEDIATOR_NAME);
	}
	
	@Override
	public String[] listNotificationInterestsDelegate() {
		return new String[] { "SHOW_MAIN",
				"SHOW_NO_GPS", "CMD_GET_GPS",
				"SHOW_SURROUNDING_POI_LIST",
				"SHOW_LOADING_ERROR",
				"SHOW_NO_GPS_ERROR",
				"SHOW_REFRESH_LIST",
				"UPDATE_ADVERTISEMENT",
				"UPDATE_LOAD_MORE_SUCCESS",
				"UPDATE_LOAD_MORE_ERROR",
				"SHOW_NO_RESULT_ERROR",
				"SHOW_LOADING",
				"UPDATE_TAB" };

	}

	@Override
	public void handleNotificationDelegate(INotification notification) {
		// Every branch below except SHOW_MAIN reads view fields, so it depends on SHOW_MAIN having
		// run initSurroundingView first.
		String notificationName = notification.getName();
		if ("SHOW_MAIN".equals(notificationName)) {
			// Sets the title dropdown flag before setContentView, then builds the views, handles
			// any incoming URI, and finally asks for a location fix or the no-GPS screen.
			activity.isAddTitleDropdown = true;
			activity.setContentView(R.layout.surrounding_list);
			initSurroundingView(activity);
			TTXUriHelper.distribute(activity);
			refresh();
		} else if ("SHOW_NO_GPS".equals(notificationName)) {
			// Hides the list, loading and no-result areas so only the set-GPS prompt is left. Its
			// button opens the system GPS settings through ActivityFlowUtil.
			searchNoResultView.setVisibility(View.GONE);
			hideInfoArea();
			hotPoiListContainer.setVisibility(View.GONE);
			couponListContainer.setVisibility(View.GONE);
			View setGpsButton = activity.findViewById(R.id.set_gps);
			setGpsButton.setVisibility(View.VISIBLE);
			setGpsButton.findViewById(R.id.set_gps_button)
					.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ActivityFlowUtil.startSetGps(activity);
						}
					});

		} else if ("CMD_GET_GPS".equals(notificationName)) {
			activity.findViewById(R.id.set_gps).setVisibility(View.GONE);
		} else if ("SHOW_SURROUNDING_POI_LIST"
				.equals(notificationName)) {
			postOnUIThread(new Runnable() {

				@Override
				public void run() {
					prepareListStuff();
				}
			});
		} else if ("SHOW_NO_RESULT_ERROR"
				.equals(notificationName)) {
			// The no-result text follows the selected data type: 1 shows the coupon message and 0
			// the POI message. Any other type keeps the previous text, but the lists are still
			// hidden.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					searchNoResultView.setVisibility(View.VISIBLE);
					if (SurroundingManager.getInstance()
							.getSelectedSurroundingDataType() == 1) {
						noResultText
								.setText(R.string.surrounding_coupon_no_result);
					} else if (SurroundingManager.getInstance()
							.getSelectedSurroundingDataType() == 0) {
						noResultText
								.setText(R.string.surrounding_poi_no_result);
					}
					hideInfoArea();
					hotPoiListContainer.setVisibility(View.GONE);
					couponListContainer.setVisibility(View.GONE);
				};
			});
		} else if ("SHOW_LOADING".equals(notificationName)) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					showInfoArea();
					searchNoResultView.setVisibility(View.GONE);
				}
			});
		} else if ("SHOW_LOADING_ERROR"
				.equals(notificationName)) {
			// Hides the loading area and hands the network error over to another mediator through
			// SHOW_COMMON_NETWORK_ERROR.
			activity.runOnUiThread(new Runnable() {
				public void run() { 
					hideInfoArea();					
					sendNotification("SHOW_COMMON_NETWORK_ERROR");					 
				}
			});
		} else if ("SHOW_NO_GPS_ERROR".equals(notificationName)) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					hideInfoArea();
					// With the network up, a location failure shows the no-GPS message; otherwise
					// the message blames the network instead.
					if (HandsetUtil.getInstance().isNetworkAvailable()) {
						ViewUtil.showToastMessage(activity,
								R.string.no_gps_error);
					} else {
						ViewUtil.showToastMessage(activity,
								R.string.network_unavailable);
					}
				}
			});
		} else if ("SHOW_REFRESH_LIST"
				.equals(notificationName)) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Refreshes both lists, because either one may hold data even when it is
					// hidden. The null checks cover the case where SHOW_MAIN has not yet built the
					// lists.
					if (hotPoiList != null) {
						ListAdapter adapter = hotPoiList.getAdapter();
						updateListData(adapter);
					}

					if (couponList != null) {
						ListAdapter adapter = couponList.getAdapter();
						updateListData(adapter);
					}
					if (!HandsetUtil.getInstance().isNetworkAvailable()) {
						ViewUtil.showToastMessage(activity,
								R.string.network_unavailable);
					}
				}
			});
		} else if ("UPDATE_ADVERTISEMENT"
				.equals(notificationName)) {			
			// BN01 is the POI banner slot and BN04 the coupon slot; the same slot names are used
			// when the views are created in initSurroundingView.
			if (advertisementPoiLayout != null) {
				AdvManager.getInstance().setupBannerImageView(activity,
						advertisementPoiLayout
								.findViewById(R.id.common_adv_container),
						"BN01", 0);
			}

			if (advertisementCouponLayout != null) {
				AdvManager
						.getInstance()
						.setupBannerImageView(
								activity,
								advertisementCouponLayout
										.findViewById(R.id.common_adv_container),
								"BN04", 0);
			} 
		} else if ("UPDATE_LOAD_MORE_SUCCESS"
				.equals(notificationName)) {
			// The body is the data type that finished loading, 0 for POI or 1 for coupon; any
			// other value is ignored by updateLoadMoreSuccess.
			final Integer type = (Integer) notification.getBody();
			postOnUIThread(new Runnable() {

				@Override
				public void run() {
					updateLoadMoreSuccess(type);
				}
			});
		} else if ("UPDATE_LOAD_MORE_ERROR"
				.equals(notificationName)) {
			// Unlike the success case, the body here is a Boolean: true means the coupon list
			// failed.
			final boolean isCoupon = (Boolean) notification.getBody();
			postOnUIThread(new Runnable() {

				@Override
				public void run() {
					updateLoadMoreError(isCoupon);
				}
			});
		} else if ("UPDATE_TAB".equals(notificationName)) {
			// Re-applies the mode stored in ActivityFlowUtil. Passing isFirstRun false means a
			// fetch is sent when no cached data exists; an index other than 1 or 2 changes
			// nothing.
			switch (ActivityFlowUtil.currentSurroundingIndex) {
			case 1:
				switchSurroundingData(TITLE_INDEX_POI, false);
				break;
			case 2:
				switchSurroundingData(TITLE_INDEX_COUPON, false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The lists carry header and footer views, so getAdapter may return a HeaderViewListAdapter.
	 * It is unwrapped to reach the BaseAdapter that can be told its data changed.
	 */
	private void updateListData(ListAdapter adapter) {
		if (adapter instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
			adapter = headerViewListAdapter.getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			BaseAdapter baseAdapter = (BaseAdapter) adapter;
			baseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears the pending flag so the user can retry. The last visible child is taken to be the
	 * load-more row: its "view more" label comes back and its spinner is hidden. getChildAt
	 * returns null for an empty list, hence the guard.
	 */
	private void updateLoadMoreError(boolean isCoupon) {
		View moreView = null;
		if (isCoupon) {
			isLoadMoreCouponDone = true;
			int childCount = couponList.getChildCount();
			moreView = couponList.getChildAt(childCount - 1);
		} else {
			isLoadMorePoiDone = true;
			int childCount = hotPoiList.getChildCount();
			moreView = hotPoiList.getChildAt(childCount - 1);
		}

		if (moreView != null) {
			moreView.findViewById(R.id.info_view_more).setVisibility(
					View.VISIBLE);
			moreView.findViewById(R.id.more_progress).setVisibility(View.GONE);
		}
		ViewUtil.showNetworkErrorMessage(activity);
	}

	/**
	 * Clears the matching pending flag and redraws the list. The new rows are expected to be in
	 * the adapter's data already when this notification arrives.
	 */
	private void updateLoadMoreSuccess(int type) {
		ListAdapter adapter = null;
		switch (type) {
		case 0:
			isLoadMorePoiDone = true;
			adapter = hotPoiList.getAdapter();
			handleAdapterDataChanged(adapter);
			break;
		case 1:
			isLoadMoreCouponDone = true;
			adapter = couponList.getAdapter();
			handleAdapterDataChanged(adapter);
			break;

		default:
			break;
		}
	}

	/**
	 * Does the same unwrap and notify as updateListData.
	 */
	private void handleAdapterDataChanged(ListAdapter adapter) {
		if (adapter instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
			adapter = headerViewListAdapter.getWrappedAdapter();
		}

		if (adapter instanceof BaseAdapter) {
			BaseAdapter baseAdapter = (BaseAdapter) adapter;
			baseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the list for whichever data type SurroundingManager has selected; any type other than
	 * 0 or 1 builds nothing.
	 */
	private void prepareListStuff() {
		switch (SurroundingManager.getInstance()
				.getSelectedSurroundingDataType()) {
		case 0:
			initPoiList();
			break;
		case 1:
			initCouponList();
			break;
		default:
			break;
		}
	}

	/**
	 * Create a menu data for the first time
	 */
	private synchronized void initMenuData() {
		// The instance is created only once, so listeners and getMenuData callers keep seeing the
		// same object. Its contents are then overwritten with the cached menu state for the
		// current data type, or with a fresh default when nothing is cached.
		if (surroundingMenuData == null) {
			surroundingMenuData = ((SurroundingActivity) activity)
					.createMenuData();
		}

		SurroundingData data = SurroundingManager.getInstance()
				.getSurroundingData();
		if (data != null && data.getSurroundingMenuData() != null) {
			surroundingMenuData.updateSurroundingMenuData(data
					.getSurroundingMenuData());
		} else {
			SurroundingPopMenuData menuData = ((SurroundingActivity) activity)
					.createMenuData();
			surroundingMenuData.updateSurroundingMenuData(menuData);
		}

		// The type is stamped last so it matches the mode set by switchSurroundingData, even when
		// the copied menu data came from elsewhere.
		int type = SurroundingManager.getInstance()
				.getSelectedSurroundingDataType();
		surroundingMenuData.setSurroundingDataType(type);
	}

	private void initSurroundingTitle() {
		// Any dropdown choice closes the title popup and any open filter popup before switching
		// mode. Each of the three known positions is logged with its own event name.
		TitleViewUtil.prepareDropDownBox(activity,
				R.array.surrounding_title_category,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						TitleViewUtil.hideTitlePop(activity);
						ViewUtil.destroyPopMenu(activity);
						switchSurroundingData(position, false);

						switch (position) {
						case TITLE_INDEX_POI:
							ClientLogger.logEvent(
									"EVENT_POI_AROUND_HOT_BTN",
									activity);
							break;
						case TITLE_INDEX_COUPON:
							ClientLogger.logEvent(
									"EVENT_COUPON_AROUND_HOT_BTN",
									activity);
							break;
						case TITLE_INDEX_TOOL:
							ClientLogger.logEvent(
									"EVENT_TOOL_AROUND_HOT_BTN",
									activity);
							break;
						default:
							break;
						}
					}
				});

		activity.findViewById(R.id.search_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ActivityFlowUtil.startSearch(activity);
					}
				});

		activity.findViewById(R.id.map_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The map button does not open a map. Like refresh, it either requests a
						// location fix or shows the no-GPS prompt.
						if (TTXLocationManager.getInstance().isGpsOn()) {
							sendNotification("CMD_GET_GPS");
						} else {
							sendNotification("SHOW_NO_GPS");
						}
					}
				});
		activity.findViewById(R.id.booking_ticket_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ClientLogger.logEvent("EVENT_BOOK_TICKET",
								activity);
						ActivityFlowUtil.startBookingTicket(activity);
					}
				});

	}

	/**
	 * Sets the mode in three places (ActivityFlowUtil, the activity's lastFocusedIndex and
	 * SurroundingManager), shows the matching banner and then rebuilds the menu and list
	 * container. A position other than 0, 1 or 2 changes no mode or banner but still reaches
	 * setupSurroundingContent, which hides every list container.
	 */
	private void switchSurroundingData(int position, boolean isFirstRun) {
		SurroundingData data = null;
		switch (position) {
		case TITLE_INDEX_POI:
			ActivityFlowUtil.currentSurroundingIndex = 1;
			((SurroundingActivity) activity).lastFocusedIndex = ActivityFlowUtil.currentSurroundingIndex;
			SurroundingManager.getInstance().setSelectedSurroundingDataType(
					0);
			data = SurroundingManager.getInstance().getSurroundingData(
					0);
			poiAdvLayout.setVisibility(View.VISIBLE);
			couponAdvLayout.setVisibility(View.GONE);
			break;
		case TITLE_INDEX_COUPON:
			ActivityFlowUtil.currentSurroundingIndex = 2;
			((SurroundingActivity) activity).lastFocusedIndex = ActivityFlowUtil.currentSurroundingIndex;
			SurroundingManager.getInstance().setSelectedSurroundingDataType(
					1);
			data = SurroundingManager.getInstance().getSurroundingData(
					1);
			couponAdvLayout.setVisibility(View.VISIBLE);
			poiAdvLayout.setVisibility(View.GONE);
			break;
		case TITLE_INDEX_TOOL:
			// The tool entry opens its own screen and returns early, so the menu data and list
			// views stay as they were.
			ActivityFlowUtil.startSurroundingTool(activity);
			return; // tool page should be handle separately
		default:
			break;
		}
		// initMenuData must run before setupSurroundingContent, because setupTopTabContent reads
		// the focused indexes and category name from surroundingMenuData.
		this.initMenuData();
		this.setupSurroundingContent(position);

		// With no cached data, a fetch is sent except on the first run; there SHOW_MAIN calls
		// refresh right after building the view. With cached data the list is shown at once and is
		// fetched again only if the user has moved far enough.
		if (data == null) {
			if (!isFirstRun) {
				sendNotification("CMD_GET_POI_COUPON",
						surroundingMenuData);
			}
		} else {
			sendNotification("SHOW_SURROUNDING_POI_LIST",
					data.getSurroundingMenuData().getSurroundingDataType());
			if (isNewLocation(data)) {
				sendNotification("CMD_GET_POI_COUPON",
						surroundingMenuData);
			}
		}
	}

	/**
	 * Cached results count as stale when TTXLocationManager.getDistance reports 50 or more from
	 * the position stored with them. For example, a result of 49.9 keeps the cache and 50 forces a
	 * new fetch.
	 */
	private boolean isNewLocation(SurroundingData data) {
		if (TTXLocationManager.getDistance(data.getLastKnownLat(),
				data.getLastKnownLon()) >= 50f) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the live instance, not a copy, so changes made by callers affect the next request.
	 */
	public SurroundingPopMenuData getMenuData() {
		return surroundingMenuData;
	}

	private void initTopTab() {
		// Creates three tabs over the list layout. The click listeners read distanceArray,
		// orderArray and surroundingMenuData when a tab is clicked, not when they are set up, so
		// they follow later mode switches.
		tabManager = CustomizeTabHostV2.createTabHost(findViewById(R.id.surrounding_list_layout), 3);
		tabManager.setTabOnClickListener(TAB_INDEX_DISTANCE, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				IDistanceItemSelectedHandler distanceListener = new IDistanceItemSelectedHandler() {

					@Override
					public void onItemSelected(String item) {
						tabManager
								.setTabText(TAB_INDEX_DISTANCE, item);

						// Finds the selected label's index in distanceArray. The focused index is
						// stored as a position, so it stays valid only as long as the array for
						// this mode is unchanged. A label that is not in the array causes no
						// fetch.
						for (int i = 0; i < distanceArray.length; i++) {

							if (distanceArray[i].equals(item)) {
								// log search poi/coupon
								if (SurroundingManager.getInstance()
										.getSelectedSurroundingDataType() == 0) {
									ClientLogger
											.logEvent(
													"EVENT_20_NEARBY_POI_RADIUS",
													activity,
													"radius",
													String.valueOf(distanceArray[i]));
								} else if (SurroundingManager.getInstance()
										.getSelectedSurroundingDataType() == 1) {
									ClientLogger
											.logEvent(
													"EVENT_20_NEARBY_COUPON_RADIUS",
													activity,
													"radius",
													String.valueOf(distanceArray[i]));
								}

								surroundingMenuData
										.setDistanceFocusedIndex(i);

								/**
								 * Clear local data
								 */
								SurroundingManager.getInstance()
										.clearLocalData();
								sendNotification(
										"CMD_GET_POI_COUPON",
										surroundingMenuData);
								tabManager
										.setTabText(
												TAB_INDEX_DISTANCE,
												distanceArray[i]);
								break;
							}
						}
					}
				};

				ViewUtil.constructDistancePopView(activity,
						distanceArray, surroundingMenuData
								.getDistanceFocusedIndex(), distanceListener);
			}
		});
		tabManager.setTabOnClickListener(TAB_INDEX_CATEGORY, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Builds the category popup: an "all" entry first, then one entry per top-level
				// category with its children nested below.
				ArrayList<PoiCategory> poiData = (ArrayList<PoiCategory>) CategoryManager
						.getInstance().getPoiCategory();
				ArrayList<CommonPopMenuItem> categoryData = new ArrayList<CommonPopMenuItem>();

				CommonPopMenuItem all = new CommonPopMenuItem(
						activity.getString(R.string.category_all),
						activity.getString(R.string.all_category_code),
						R.drawable.cate_all);
				categoryData.add(all);

				for (int i = 0; i < poiData.size(); i++) {

					int iconId = 0;

					// Icons are chosen by list position, not by category code. For example, index
					// 0 gets the food icon, and any index from 8 up gets icon id 0.
					switch (i) {
					case 0:
						iconId = R.drawable.cate_food;
						break;
					case 1:
						iconId = R.drawable.cate_entertainment;
						break;
					case 2:
						iconId = R.drawable.cate_shooping;
						break;
					case 3:
						iconId = R.drawable.cate_beauty;
						break;
					case 4:
						iconId = R.drawable.cate_service;
						break;
					case 5:
						iconId = R.drawable.cate_travel;
						break;
					case 6:
						iconId = R.drawable.cate_sport;
						break;
					case 7:
						iconId = R.drawable.cate_child;
						break;
					default:
						break;
					}

					PoiCategory poiParent = poiData.get(i);
					CommonPopMenuItem cateParent = new CommonPopMenuItem(
							poiParent.getName(), poiParent.getCode(), iconId);

					if (poiParent.isHasChildren()) {
						for (PoiCategory poiChild : poiParent.getChildren()) {
							CommonPopMenuItem cateChild = new CommonPopMenuItem(
									poiChild.getName(), poiChild.getCode());
							cateParent.add(cateChild);
						}
					}
					categoryData.add(cateParent);
				}

				CategoryListViewAdapter.ICategoryListItemSelectedHandler itemListener = new CategoryListViewAdapter.ICategoryListItemSelectedHandler() {

					@Override
					public void onItemSelected(CommonPopMenuItem item,
							int[] focusedIndex, int[] itemTop) {
						// log search category
						if (SurroundingManager.getInstance()
								.getSelectedSurroundingDataType() == 0) {
							ClientLogger.logEvent(
									"EVENT_20_NEARBY_POI_CATEGORY",
									activity,
									"category_name",
									item.getName());
						} else if (SurroundingManager.getInstance()
								.getSelectedSurroundingDataType() == 1) {
							ClientLogger
									.logEvent(
											"EVENT_20_NEARBY_COUPON_CATEGORY",
											activity,
											"category_name",
											item.getName());
						}

						// Stores the code for the request and the name for the tab label and the
						// sort logging. The focus and scroll arrays let the two-level popup reopen
						// where the user left it.
						surroundingMenuData.setCategoryCode(item.getCode());
						surroundingMenuData.setCategoryName(item.getName());
						surroundingMenuData
								.setCategoryTwoFocusedIndex(focusedIndex);
						surroundingMenuData.setCategoryTwoItemTop(itemTop);

						SurroundingManager.getInstance().clearLocalData();
						sendNotification("CMD_GET_POI_COUPON",
								surroundingMenuData);
						tabManager.setTabText(TAB_INDEX_CATEGORY, item.getName());
					}
				};

				ViewUtil.constructCategoryListView(activity, "twoListview",
						categoryData, surroundingMenuData
								.getCategoryTwoFocusedIndex(),
						surroundingMenuData.getCategoryTwoItemTop(),
						itemListener);
			}
		});
		tabManager.setTabOnClickListener(TAB_INDEX_ORDER, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArrayList<CommonPopMenuItem> orderData = new ArrayList<CommonPopMenuItem>();

				// Order items are plain labels. Only the popup's focused index is kept, and it
				// later picks the matching entry from the order code array.
				for (int i = 0; i < orderArray.length; i++) {
					CommonPopMenuItem item = new CommonPopMenuItem(
							orderArray[i]);
					orderData.add(item);
				}

				CategoryListViewAdapter.ICategoryListItemSelectedHandler itemListener = new CategoryListViewAdapter.ICategoryListItemSelectedHandler() {

					@Override
					public void onItemSelected(CommonPopMenuItem item,
							int[] focusedIndex, int[] itemTop) {
						if (SurroundingManager.getInstance()
								.getSelectedSurroundingDataType() == 0) {
							ClientLogger
									.logEvent(
											"EVENT_20_NEARBY_POI_SORT",
											activity,
											"category_code",
											surroundingMenuData.getCategoryName(),
											"sort_method",
											item.getName());
						} else if (SurroundingManager.getInstance()
								.getSelectedSurroundingDataType() == 1) {
							ClientLogger
									.logEvent(
											"EVENT_20_NEARBY_COUPON_SORT",
											activity,
											"category_code",
											surroundingMenuData.getCategoryName(),
											"sort_method",
											item.getName());
						}
						tabManager.setTabText(TAB_INDEX_ORDER,
								item.getName());

						// orderFocusedIndex is an array; element 0 is the index read by
						// setupTopTabContent and initPoiList.
						surroundingMenuData.setOrderFocusedIndex(focusedIndex);
						surroundingMenuData.setOrderItemTop(itemTop);
						SurroundingManager.getInstance().clearLocalData();
						sendNotification("CMD_GET_POI_COUPON",
								surroundingMenuData);
					}
				};
				ViewUtil.constructCategoryListView(activity, "oneListview",
						orderData, surroundingMenuData.getOrderFocusedIndex(),
						surroundingMenuData.getOrderItemTop(), itemListener);
			}
		});
	}

	/**
	 * Fills the tab labels from the menu state. The distance and order indexes must fall inside
	 * the arrays loaded for the current mode, or the lookup throws.
	 */
	private void setupTopTabContent() {
		tabManager.setTabText(TAB_INDEX_DISTANCE, distanceArray[surroundingMenuData
				.getDistanceFocusedIndex()]);
		tabManager.setTabText(TAB_INDEX_CATEGORY, surroundingMenuData.getCategoryName());
		tabManager.setTabText(TAB_INDEX_ORDER, orderArray[surroundingMenuData
				.getOrderFocusedIndex()[0]]);
	}

	// action
	private void refresh() {
		// A fetch starts only when GPS is on; otherwise the set-GPS prompt is shown. The same
		// choice is used by pull-to-refresh and the bottom menu.
		if (TTXLocationManager.getInstance().isGpsOn()) {
			sendNotification("CMD_GET_GPS");
		} else {
			sendNotification("SHOW_NO_GPS");
		}
	}

	// view
	private void initSurroundingView(CommonMvcActivity activity) {
		// Order matters: the title, menu data and tab host must exist before switchSurroundingData
		// runs at the end of this method, because setupSurroundingContent writes into the tabs.
		initSurroundingTitle();
		initMenuData();
		initTopTab();

		activity.findViewById(R.id.bottom_menu_around).setOnClickListener(
				new View.OnClickListener() {
					// Ignores repeat taps within 2000 ms while GPS is on. lastClickTime starts at
					// 0, so the first tap always passes; for example, taps at t, t+1500 and t+2500
					// send only two requests.
					long lastClickTime;

					@Override
					public void onClick(View v) {
						if (TTXLocationManager.getInstance().isGpsOn()) {
							long now = System.currentTimeMillis();
							if ((now - lastClickTime) > 2000) {
								lastClickTime = now;
								sendNotification("CMD_GET_GPS");
							}
						} else {
							sendNotification("SHOW_NO_GPS");
						}
					}
				});

		listLayout = (LinearLayout) activity
				.findViewById(R.id.surrounding_listview_layout);
		searchNoResultView = activity.findViewById(R.id.no_result_layout);
		noResultText = (TextView) searchNoResultView
				.findViewById(R.id.no_result_textview);
		infoArea = (TextView) activity.findViewById(R.id.refresh_info_area);

		hotPoiListContainer = listLayout.findViewById(R.id.poi_list_container);
		hotPoiList = (PullRefreshListView) listLayout
				.findViewById(R.id.poi_list);
		// Both lists share one info area for loading and location text, so showInfoArea and
		// hideInfoArea affect whichever list is visible.
		hotPoiList.setInfoView(infoArea);
		hotPoiList
				.setHeaderView((PullRefreshHeader) listLayout
						.findViewById(R.id.refresh_header_poi_list));
		hotPoiList
				.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Starts a new location-based fetch and resets the pull header to state 0
						// straight away, without waiting for the data.
						refresh();
						hotPoiList.setState(0);
					}
				});

		couponListContainer = listLayout
				.findViewById(R.id.coupon_list_container);
		couponList = (PullRefreshListView) listLayout
				.findViewById(R.id.coupon_list);
		couponList.setInfoView(infoArea);
		couponList
				.setHeaderView((PullRefreshHeader) listLayout
						.findViewById(R.id.refresh_header_coupon_list));
		couponList
				.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						refresh();
						couponList
								.setState(0);
					}
				});

		// One banner view per mode. Each close button marks only its own slot as closed.
		advertisementPoiLayout = AdvManager.getInstance().getAdvView(activity,
				"BN01", 0);
		advertisementPoiLayout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AdvManager.getInstance().setAdvClosed(advertisementPoiLayout, "BN01", 0);				
			}
		});

		advertisementCouponLayout = AdvManager.getInstance().getAdvView(
				activity, "BN04", 0);
		advertisementCouponLayout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AdvManager.getInstance().setAdvClosed(advertisementCouponLayout, "BN04", 0);				
			}
		});
		
		poiAdvLayout =  (RelativeLayout) activity.findViewById(R.id.poi_adv_layout);
		poiAdvLayout.addView(advertisementPoiLayout);
		couponAdvLayout =  (RelativeLayout) activity.findViewById(R.id.coupon_adv_layout);
		couponAdvLayout.addView(advertisementCouponLayout);
		// Whichever ad container is visible at this point, switchSurroundingData below sets the
		// final visibility for the chosen mode.
		couponAdvLayout.setVisibility(View.VISIBLE);
		
		// Index 1 opens POI mode; any other value, including an unset 0, opens coupon mode.
		// isFirstRun true stops a duplicate fetch before refresh runs.
		if(ActivityFlowUtil.currentSurroundingIndex == 1)
		{
			switchSurroundingData(TITLE_INDEX_POI, true);
		}else{			
			switchSurroundingData(TITLE_INDEX_COUPON, true);
		}
	}

	private void setupSurroundingContent(int position) {
		TitleViewUtil.setDropdownButtonLabel(activity,
				R.array.surrounding_title_category, position);

		// Hides every child of the list layout, including the no-result view if it sits inside it,
		// before showing only the container for this mode.
		for (int i = listLayout.getChildCount() - 1; i >= 0; i--) {
			listLayout.getChildAt(i).setVisibility(View.GONE);
		}

		switch (position) {
		case TITLE_INDEX_POI:
			distanceArray = activity.getResources().getStringArray(
					R.array.poi_distance);
			orderArray = activity.getResources().getStringArray(
					R.array.search_around_poi_order);
			listLayout.findViewById(R.id.poi_list_container).setVisibility(
					View.VISIBLE);
			break;
		case TITLE_INDEX_COUPON:
			distanceArray = activity.getResources().getStringArray(
					R.array.coupon_distance);
			orderArray = activity.getResources().getStringArray(
					R.array.search_around_coupon_order);
			listLayout.findViewById(R.id.coupon_list_container).setVisibility(
					View.VISIBLE);
			break;

		default:
			break;
		}
		setupTopTabContent();
	}

	private void initPoiList() {
		// Called when SHOW_SURROUNDING_POI_LIST arrives. A new adapter is set every time, and it
		// reads its rows from outside this class.
		searchNoResultView.setVisibility(View.GONE);
		couponListContainer.setVisibility(View.GONE);
		hotPoiListContainer.setVisibility(View.VISIBLE);
		ViewUtil.checkShowLocationAddress(activity, infoArea);

		String[] s = activity.getResources().getStringArray(
				R.array.search_around_poi_order_code);
		String searchAroundOrder = s[surroundingMenuData.getOrderFocusedIndex()[0]];

		PoiListAdapter poiListAdapter = new PoiListAdapter(activity, true);
		hotPoiList.setAdapter(poiListAdapter);
		hotPoiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null item is treated as the load-more row. A tap there starts a request only
				// when none is pending, and only if the row has a progress view to show.
				Poi poi = (Poi) parent.getItemAtPosition(position);
				if (poi != null) {
					ClientLogger.logEvent("EVENT_POI_AROUND_DETAIL",
							activity);
					ActivityFlowUtil.startPoiDetail(activity, poi);
				} else {
					if (isLoadMorePoiDone) {
						isLoadMorePoiDone = false;
						if (view != null) {
							View moreView = view
									.findViewById(R.id.more_progress);
							if (moreView != null) {
								moreView.setVisibility(View.VISIBLE);
								sendNotification(
										"CMD_LOAD_MORE",
										surroundingMenuData);
							}
						}
					}
				}
			}
		});

		hotPoiList.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastCount;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// count is the position just past the last visible row. For example, first 10 plus
				// visible 5 gives 15; with 15 rows in total the end is reached. Repeats of the
				// same count are skipped, so one scroll position triggers once.
				int count = firstVisibleItem + visibleItemCount;
				if (count == lastCount) {
					return;
				}
				lastCount = count;

				if (count >= totalItemCount
						&& SurroundingManager.getInstance().isHasMorePoi()) {
					int childCount = view.getChildCount();
					// The last child is taken to be the footer row that holds the "view more" area
					// and its spinner.
					View moreView = view.getChildAt(childCount - 1).findViewById(
							R.id.info_view_more);
					if (moreView != null) {
						moreView.setVisibility(View.VISIBLE);
						View moreProgressView = moreView.findViewById(R.id.more_progress);
						moreProgressView.setVisibility(View.VISIBLE);
						// With auto load on, reaching the end sends a request if none is pending.
						// With it off, the spinner is hidden again unless a request is already
						// running, so the user has to tap the row.
						if (PreferenceUtil.isAutoLoadMoreEnabled(activity)) {
							if (isLoadMorePoiDone) {
								isLoadMorePoiDone = false;
								sendNotification("CMD_LOAD_MORE", surroundingMenuData);
							}
						} else {
							if(isLoadMorePoiDone){
								moreProgressView.setVisibility(View.GONE);
							} 
						}						
					}
				}
			}
		});

	}

	private void initCouponList() {
		searchNoResultView.setVisibility(View.GONE);
		hotPoiListContainer.setVisibility(View.GONE);
		couponListContainer.setVisibility(View.VISIBLE);
		ViewUtil.checkShowLocationAddress(activity, infoArea);

		// Mirrors initPoiList for coupons. A tapped coupon opens its detail with both the coupon
		// and its POI, and scrolling checks isHasMoreCoupon and the coupon pending flag instead.
		CouponListAdapter poiListAdapter = new CouponListAdapter(activity, false);
		couponList.setAdapter(poiListAdapter);
		couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Poi poi = (Poi) parent.getItemAtPosition(position);
				if (poi != null) {
					ClientLogger.logEvent("EVENT_COUPON_AROUND_DETAIL",
							activity);
					ActivityFlowUtil.startCouponDetail(activity, poi.getCouponBean(), poi.getPoiBean());
				} else {
					// The guard and request work as in the POI list but use isLoadMoreCouponDone,
					// which updateLoadMoreError clears when the body is true.
					if (isLoadMoreCouponDone) {
						isLoadMoreCouponDone = false;
						if (view != null) {
							View moreView = view
									.findViewById(R.id.more_progress);
							if (moreView != null) {
								moreView.setVisibility(View.VISIBLE);
								sendNotification(
										"CMD_LOAD_MORE",
										surroundingMenuData);
							}
						}
					}
				}

			}
		});

		couponList.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastCount;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Same end-of-list check as in the POI list: for example, 20 + 6 >= 26 triggers
				// when more coupons exist.
				int count = firstVisibleItem + visibleItemCount;
				if (count == lastCount) {
					return;
				}
				lastCount = count;

				if (count >= totalItemCount
						&& SurroundingManager.getInstance().isHasMoreCoupon()) {
					int childCount = view.getChildCount();
					View moreView = view.getChildAt(childCount - 1).findViewById(
							R.id.info_view_more);
					if (moreView != null) {
						moreView.setVisibility(View.VISIBLE);
						View moreProgressView = moreView.findViewById(R.id.more_progress);
						moreProgressView.setVisibility(View.VISIBLE);
						if (PreferenceUtil.isAutoLoadMoreEnabled(activity)) {
							if (isLoadMoreCouponDone) {
								isLoadMoreCouponDone = false;
								sendNotification("CMD_LOAD_MORE", surroundingMenuData);
							}
						} else {
							if(isLoadMoreCouponDone){
								moreProgressView.setVisibility(View.GONE);
							}	
						}
					}
				}
			}
		});
	}

	/**
	 * Hides the shared status line used by both lists.
	 */
	private void hideInfoArea() {
		infoArea.setVisibility(View.GONE);
	}

	private void showInfoArea() {
		infoArea.setVisibility(View.VISIBLE);
	}
}
