/*
 * Runs the nearby-places screen: two swipeable pages, one of transit lines and one of business
 * areas, kept in step with a two-tab header. SHOW_POI_AROUND_SCREEN must come first, because it
 * sets the layout, looks up the proxy, builds the pages and asks for the starting tab's data. The
 * UPDATE notifications then bind whichever list the proxy now holds. Swiping to a page or picking
 * a tab whose proxy list is still null sends the matching fetch command. Tapping a business area
 * opens a category menu that leads to a place search scoped to that area.
 */
package com.zenvetix.ttx.module.poi.around.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.category.PoiCategory;
import com.zenvetix.ttx.module.common.CommonPopupMenu;
import com.zenvetix.ttx.module.common.CommonPopupMenuItem;
import com.zenvetix.ttx.module.poi.around.model.PoiAroundProxy;
import com.zenvetix.ttx.ui.RoundBgImageView;
import com.zenvetix.ttx.ui.view.CustomizeTabHost;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.CbdBean;
import com.fenvovel.ttx.data.protocol.beans.StopBean;
import com.fenvovel.ttx.data.protocol.beans.TransitBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.puremvc.java.multicore.interfaces.INotification;

public class PoiAroundMediator extends CommonMediator {

	/**
	 * These indices match the order in which pages are added to listViews and the tab text
	 * positions, and they are compared with the proxy's index.
	 */
	public static final int TAB_INDEX_TRANSIT = 0;
	public static final int TAB_INDEX_CBD = 1;

	private CustomizeTabHost tabManager;
	private LayoutInflater inflater;
	private ViewPager viewPager;

	private View transitListLayout;
	private View cbdListLayout;
	private List<View> listViews;
	/**
	 * Set only when the screen is shown; the update handlers and both list adapters read their
	 * data from it.
	 */
	private PoiAroundProxy proxy;

	public PoiAroundMediator(CommonMvcActivity context) {
		super(context);
	}

	@Override
	public String[] listNotificationInterestsDelegate() {
		String[] lsStrings = { "SHOW_POI_AROUND_SCREEN",
				"UPDATE_POI_AROUND_TRANSIT",
				"UPDATE_POI_AROUND_CBD" };

		return lsStrings;
	}

	@Override
	public void handleNotificationDelegate(INotification notification) {
		String name = notification.getName();
		if ("SHOW_POI_AROUND_SCREEN".equals(name)) {
			activity.setContentView(R.layout.poi_around);
			proxy = (PoiAroundProxy) getFacade().retrieveProxy(
					PoiAroundProxy.PROXY_NAME);
			initMainScreen();
			activity.showLoading();
			// Any index other than TAB_INDEX_CBD, including out-of-range values, fetches transit
			// first.
			if (proxy.getIndex() == PoiAroundMediator.TAB_INDEX_CBD) {
				sendNotification("CMD_GET_CBD");
			} else {
				sendNotification("CMD_GET_TRANSIT");
			}
		} else if ("UPDATE_POI_AROUND_TRANSIT".equals(name)) {
			// The view work is posted to the UI thread before the loading indicator is dismissed
			// and the page is bound.
			postOnUIThread(new Runnable() {

				@Override
				public void run() {
					activity.dismissLoading();
					initTransitList();
				}
			});
		} else if ("UPDATE_POI_AROUND_CBD".equals(name)) {
			postOnUIThread(new Runnable() {

				@Override
				public void run() {
					activity.dismissLoading();
					initCbdList();
				}
			});
		}
	}

	private void initMainScreen() {
		int initIndex = proxy.getIndex();
		ViewUtil.setScreenTitle(activity, R.string.poi_detail_tab_surrounding_button);

		inflater = activity.getLayoutInflater();
		listViews = new ArrayList<View>();
		// Both pages are inflated from the same layout but as separate instances, so each has its
		// own list and no-result panel.
		transitListLayout = inflater.inflate(R.layout.poi_around_listview, null);
		cbdListLayout = inflater.inflate(R.layout.poi_around_listview, null);
		listViews.add(transitListLayout);
		listViews.add(cbdListLayout);

		// The pager adapter reads listViews, so that list has to be filled before the adapter is
		// set.
		viewPager = (ViewPager) findViewById(R.id.poi_around_viewpager);
		viewPager.setAdapter(new PoiAroundViewPagerAdapter());

		tabManager = CustomizeTabHost.createTabHost(
				findViewById(R.id.poi_around_layout), 2, initIndex);
		tabManager.setTabText(0, R.string.poi_detail_public_transit);
		tabManager.setTabText(1, R.string.poi_detail_business_area);
		tabManager.showTab(initIndex);
		// The page listener is attached only after this call, so moving to the starting page does
		// not send a second fetch; the SHOW handler already sent one.
		viewPager.setCurrentItem(initIndex);

		tabManager.setTabSelectListener(new CustomizeTabHost.TabSelectListener() {

			@Override
			public void beforeChange(int curIndex, int nextIndex) {
			}

			@Override
			public void afterChange(int newSelectIndex) {
				// Moving the pager without animation fires onPageSelected when the page changes,
				// which syncs the tab and loads the data if needed.
				viewPager.setCurrentItem(newSelectIndex, false);
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int index, float arg1, int arg2) {

			}

			public void onPageSelected(int index) {

				// A list that came back empty is not null, so it is not requested again when the
				// page is shown later.
				tabManager.setCurrentFocusIndex(index);
				tabManager.showTab(index);
				// Load a tab's data the first time it is shown
				if (index == PoiAroundMediator.TAB_INDEX_TRANSIT
						&& proxy.getTransitList() == null) {
					activity.showLoading();
					sendNotification("CMD_GET_TRANSIT");
				} else if (index == PoiAroundMediator.TAB_INDEX_CBD
						&& proxy.getCbdList() == null) {
					activity.showLoading();
					sendNotification("CMD_GET_CBD");
				}
			}
		});
	}

	/**
	 * Called after the transit update; the adapter is attached only when the proxy holds at least
	 * one line.
	 */
	private void initTransitList() {
		if (proxy.getTransitList() == null || proxy.getTransitList().size() == 0) {
			View noResultLayout = transitListLayout
					.findViewById(R.id.no_result_layout);
			noResultLayout.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE hides the image while keeping its space in the layout.
			noResultLayout.findViewById(R.id.no_result_image)
					.setVisibility(View.INVISIBLE);
			TextView nonResultTextView = (TextView) noResultLayout
					.findViewById(R.id.no_result_textview);
			nonResultTextView.setText(R.string.search_category_no_result);
		} else {
			// The no-result panel may have been shown by an earlier empty result, so it is hidden
			// explicitly.
			transitListLayout.findViewById(R.id.no_result_layout).setVisibility(
					View.GONE);
			ListView listView = (ListView) transitListLayout
					.findViewById(R.id.poi_around_list);
			// The adapter reads the proxy's list on every call instead of keeping its own copy;
			// getItem and getItemId are not used by this screen.
			listView.setAdapter(new BaseAdapter() {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// Rows are recycled, so any visibility a previous row changed must be set
					// again below.
					View view = convertView;
					if (view == null) {
						view = inflater.inflate(R.layout.common_around_item, null);
					}
					final TransitBean transit = proxy.getTransitList().get(position);
					final StopBean currentStop = transit.findCurrentStop();

					TextView lineNameTextView = (TextView) view
							.findViewById(R.id.bold_poi_name);
					lineNameTextView.setText(transit.getName());
					if (currentStop != null) {
						TextView stopTextView = (TextView) view
								.findViewById(R.id.poi_text);
						stopTextView.setText(currentStop.getName());
					}
					view.findViewById(R.id.name_layout).setVisibility(View.GONE);
					// The extra block is shown again first because a recycled row may have hidden
					// it; a distance of 0 then hides the whole block.
					view.findViewById(R.id.extra_layout).setVisibility(View.VISIBLE);
					long distance = transit.getDistance();
					if (distance == 0) {
						view.findViewById(R.id.extra_layout)
								.setVisibility(View.GONE);
					} else {
						setupDistance(view, distance);
					}
					ImageView icon = (ImageView) view.findViewById(R.id.poi_icon);
					// The icon is chosen per line: the metro icon when isMetro() is true,
					// otherwise the bus icon.
					icon.setImageResource(transit.isMetro() ? R.drawable.poi_cat_metro
							: R.drawable.poi_cat_bus);
					return view;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return proxy.getTransitList().size();
				}
			});
		}
	}

	/**
	 * Mirrors initTransitList, but only business-area rows react to clicks.
	 */
	private void initCbdList() {
		if (proxy.getCbdList() == null || proxy.getCbdList().size() == 0) {
			View noResultLayout = cbdListLayout.findViewById(R.id.no_result_layout);
			noResultLayout.setVisibility(View.VISIBLE);
			noResultLayout.findViewById(R.id.no_result_image).setVisibility(
					View.INVISIBLE);
			TextView nonResultTextView = (TextView) noResultLayout
					.findViewById(R.id.no_result_textview);
			nonResultTextView.setText(R.string.search_category_no_result);
		} else {
			cbdListLayout.findViewById(R.id.no_result_layout).setVisibility(
					View.GONE);
			ListView listView = (ListView) cbdListLayout.findViewById(R.id.poi_around_list);
			listView.setAdapter(new BaseAdapter() {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						view = inflater.inflate(R.layout.common_around_item, null);
					}
					final CbdBean cbd = proxy.getCbdList().get(position);

					TextView nameTextView = (TextView) view
							.findViewById(R.id.bold_poi_name);
					nameTextView.setText(cbd.getName());
					// Business-area rows have no secondary text line, unlike transit rows, which
					// show the current stop.
					view.findViewById(R.id.poi_text).setVisibility(View.GONE);
					view.findViewById(R.id.name_layout).setVisibility(View.GONE);
					view.findViewById(R.id.extra_layout).setVisibility(View.VISIBLE);

					long distance = cbd.getDistance();
					// Unlike the transit rows, a distance of 0 hides only the distance text while
					// the extra block stays visible.
					if (distance == 0) {
						view.findViewById(R.id.distance).setVisibility(View.GONE);
					} else {
						view.findViewById(R.id.distance).setVisibility(View.VISIBLE);
						setupDistance(view, distance);
					}
					RoundBgImageView icon = (RoundBgImageView) view.findViewById(R.id.poi_icon);
					icon.setImageResource(R.drawable.business_area);
					return view;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return proxy.getCbdList().size();
				}
			});

			// A tap opens a category menu; picking an entry sets that category as current and
			// starts a place search with the screen's city and the area's id as a string.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					final CbdBean cbdBean = proxy.getCbdList().get(position);
					// The category list is read once per tap, so menu indices and the selection
					// handler both refer to this same list.
					final List<PoiCategory> categroyItemList = CategoryManager
							.getInstance().getPoiCategory();

					// Let the user pick a category to search within the selected business area
					ViewUtil.startPopupMenu(activity, v,
							new CommonPopupMenu.ICommonPopupMenuHandler() {
								@Override
								public void onMenuItemSelected(
										CommonPopupMenuItem item) {
									// The item index is the list position given in getMenuData;
									// for example, the third menu entry has index 2 and selects
									// categroyItemList.get(2).
									CategoryManager
											.getInstance()
											.setCurrentPoiCategory(
													categroyItemList.get(item
															.getItemIndex()));
									ActivityFlowUtil.startPoiResult(activity,
											proxy.getPoiCity(),
											String.valueOf(cbdBean.getId()));
								}

								@Override
								public Vector<CommonPopupMenuItem> getMenuData(
										int menuID) {
									// Entries are built in list order, each tagged with its
									// position i.
									Vector<CommonPopupMenuItem> menuItems = new Vector<CommonPopupMenuItem>();
									for (int i = 0; i < categroyItemList
											.size(); i++) {
										menuItems.add(new CommonPopupMenuItem(
												categroyItemList.get(i)
														.getName(), i));
									}
									return menuItems;
								}
							});
				}
			});
		}
	}

	/**
	 * Distance formatting is left to ViewUtil; this only finds the row's distance view.
	 */
	private void setupDistance(View view, long distance) {
		TextView distanceTextView = (TextView) view.findViewById(R.id.distance);
		ViewUtil.setupDistanceView(activity, distanceTextView, distance);
	}

	/**
	 * Pages are the two fixed views in listViews, so removed pages are re-added rather than
	 * re-inflated, and their bound lists survive.
	 */
	private class PoiAroundViewPagerAdapter extends PagerAdapter {

		/**
		 * Only detaches the view; the same instance is added back later by instantiateItem.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position));
		}

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listViews.get(position), 0);
			return listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
