/*
 * Shows the user's used coupons as a timeline, newest first, grouped under day headers, and pages
 * more of them from the server. At start it renders the cached list from CouponManager, then
 * requests a fresh first page that replaces both that cache and the shown rows. Further pages are
 * fetched when rendering nears the end of the list, and they are appended. The flags hasMore and
 * isSyncing gate paging, so only one load runs at a time and none runs after a short page. Coupons
 * are grouped into CouponData day groups, which UsedCouponAdapter flattens into Date header rows,
 * coupon rows and one footer row.
 */
package com.zenvetix.ttx.module.coupon.used;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CouponGetAppliedRequest;
import com.zenvetix.ttx.network.protocal.CouponGetAppliedResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TTXUsedCouponActivity extends CommonActivity {
	
	/**
	 * Page size; a response shorter than this ends paging.
	 */
	private static final int COUPON_REQUEST_COUNT_PER_REQUEST = 20;
	
	private List<CouponInstBean> coupons = new ArrayList<CouponInstBean>();
	private UsedCouponAdapter adapter;
	/**
	 * True while the last page came back full, so another page may exist; the footer row shows
	 * this state.
	 */
	private boolean hasMore;
	/**
	 * do we have a request running for more items.
	 */
	private boolean isSyncing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.used_coupon_timeline_list);
		ViewUtil.setScreenTitle(this, R.string.my_used_coupons);
		// The hint and the timeline start hidden and are shown once data or an empty result is
		// known.
		ViewUtil.hideNoResultHint(findViewById(R.id.no_result_layout));
		findViewById(R.id.time_line).setVisibility(View.GONE);
		init();
	}
	
	private void init() {
		// A cache of exactly one full page suggests that the server holds more pages.
		hasMore = CouponManager.getInstance().getUsedCouponList().size() == COUPON_REQUEST_COUNT_PER_REQUEST;
		adapter = new UsedCouponAdapter();
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object o = parent.getAdapter().getItem(position);
				if (o instanceof CouponInstBean) {
					CouponInstBean b = (CouponInstBean) o;
					ActivityFlowUtil.startCouponDetail(TTXUsedCouponActivity.this, b);
				}
			}
		});
		// This local variable shadows the field, which stays empty until the first response, so
		// the refresh below starts at index 0.
		List<CouponInstBean> coupons = CouponManager.getInstance().getUsedCouponList();
		adapter.addData(restructureData(coupons));
		adapter.notifyDataSetChanged();
		// Set before the request, so rendering the cached rows cannot start a concurrent
		// load-more.
		isSyncing = true;
		// The loading view is shown only when there is no cache to display; in that case 20 rows
		// are requested, otherwise 40.
		requestUsedCouponInstBean(coupons.size() == 0);
	}
	
	/**
	 * Sorts the given list in place by creation time, newest first, then groups runs of coupons
	 * created on the same calendar day; each group's date is its newest coupon's time. For
	 * example, coupons at 18:00 and 09:00 on one day and one on the day before give two groups, of
	 * two and one. Returns null for a null or empty list, which addData ignores.
	 */
	private List<CouponData> restructureData(List<CouponInstBean> coupons) {
		if (coupons != null && coupons.size() > 0) {
			sortCoupons(coupons);
			List<CouponData> result = new ArrayList<CouponData>();
			for (CouponInstBean b : coupons) {
				if (result.size() == 0) {
					CouponData d = new CouponData();
					Date date = new Date(b.getCreateTime());
					d.setDate(date);
					d.addCoupon(b);
					result.add(d);
				} else {
					CouponData last = result.get(result.size() - 1);
					Date lastDate = last.getDate();
					Date date = new Date(b.getCreateTime());
					if (isInOneDay(date, lastDate)) {
						last.addCoupon(b);
					} else {
						CouponData d = new CouponData();
						d.setDate(date);
						d.addCoupon(b);
						result.add(d);
					}
				}
			}
			return result;
		}
		return null;
	}
	
	private boolean isInOneDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return false;
		}
		// These Date getters use the default time zone, so day boundaries are local.
		return (date1.getYear() == date2.getYear()
				&& date1.getMonth() == date2.getMonth()
				&& date1.getDate() == date2.getDate());
	}
	
	private void sortCoupons(List<CouponInstBean> coupons) {
		Collections.sort(coupons, new Comparator<CouponInstBean>() {
			@Override
			public int compare(CouponInstBean lhs, CouponInstBean rhs) {
				return Long.compare(rhs.getCreateTime(), lhs.getCreateTime());
			}
		});
	}
	
	private void requestUsedCouponInstBean(boolean showLoading) {
		if (showLoading) {
			showLoadingViewOnUiThread();
		}
		requestUsedCoupon(coupons.size(), showLoading ? COUPON_REQUEST_COUNT_PER_REQUEST : 2 * COUPON_REQUEST_COUNT_PER_REQUEST, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				// Hidden even when no loading view was shown.
				hideLoadingViewOnUiThread();
				CouponGetAppliedResponse r = new CouponGetAppliedResponse(response);
				List<CouponInstBean> coupons = r.getCouponInstBeans();
				if (coupons != null && coupons.size() > 0) {
					// Only a non-empty result replaces the cache, so an empty refresh keeps the
					// cached coupons.
					CouponManager.getInstance().resetLocalUsedCouponCache(coupons);
				}
				// True replaces the shown rows instead of appending to them.
				handleCouponAppliedResponse(coupons, true);
			}
		});
	}
	
	private void loadMoreUsedCouponInstBean() {
		// Starts at the count of coupons loaded so far, so each page continues where the last one
		// ended.
		requestUsedCoupon(coupons.size(), COUPON_REQUEST_COUNT_PER_REQUEST, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				CouponGetAppliedResponse r = new CouponGetAppliedResponse(response);
				List<CouponInstBean> coupons = r.getCouponInstBeans();
				handleCouponAppliedResponse(coupons, false);
			}
		});
	}
	
	private void requestUsedCoupon(int startIndex, int amountRequested, IActionListener actionListener) {
		CouponGetAppliedRequest req = new CouponGetAppliedRequest(startIndex, amountRequested);
		NetworkTask.execute(req, actionListener);
	}
	
	private void handleCouponAppliedResponse(final List<CouponInstBean> results, final boolean resetData) {
		if (results != null && results.size() > 0) {
			if (resetData) {
				coupons.clear();
			}
			coupons.addAll(results);
			// Only the new batch is grouped; its day groups are appended after the existing rows.
			final List<CouponData> data = restructureData(results);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isSyncing = false;
					// A short page means the server has no more coupons.
					if (results.size() < COUPON_REQUEST_COUNT_PER_REQUEST) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					if (resetData) {
						adapter.clearData();
					}
					adapter.addData(data);
					adapter.notifyDataSetChanged();
					ViewUtil.hideNoResultHint(findViewById(R.id.no_result_layout));
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isSyncing = false;
					hasMore = false;
					adapter.notifyDataSetChanged();
					// The empty hint appears only when the cache is also empty, so an empty later
					// page leaves the shown rows in place.
					List<CouponInstBean> couponInstBeans = CouponManager.getInstance().getUsedCouponList();
					if (couponInstBeans.size() == 0) {
						ViewUtil.showNoResultHint(findViewById(R.id.no_result_layout),
								getString(R.string.no_used_coupon_hint),
								R.drawable.no_result_star);
					}
				}
			});
		}
	}
	
	/**
	 * Each coupon card starts with shadowed top and bottom edges. An edge that borders another
	 * coupon row switches to the no-shadow image, so consecutive coupons of one day join into one
	 * block. Cards next to a date header or the footer keep their shadow.
	 */
	private void resetCouponItemBorder(View couponItemView, int position) {
		View topNoShadow = couponItemView.findViewById(R.id.used_coupon_top_image_no_shadow);
		View bottomNOShadow = couponItemView.findViewById(R.id.used_coupon_bottom_image_no_shadow);
		View topWithShadow = couponItemView.findViewById(R.id.used_coupon_top_image_with_shadow);
		View bottomWithShadow = couponItemView.findViewById(R.id.used_coupon_bottom_image_with_shadow);
		topNoShadow.setVisibility(View.GONE);
		topWithShadow.setVisibility(View.VISIBLE);
		bottomNOShadow.setVisibility(View.GONE);
		bottomWithShadow.setVisibility(View.VISIBLE);
		if (position != 0) {
			Object last = adapter.getItem(position - 1);
			if (last instanceof CouponInstBean) {
				topNoShadow.setVisibility(View.VISIBLE);
				topWithShadow.setVisibility(View.GONE);
			}
		}
		if (position != adapter.getCount() - 1) {
			Object next = adapter.getItem(position + 1);
			if (next instanceof CouponInstBean) {
				bottomNOShadow.setVisibility(View.VISIBLE);
				bottomWithShadow.setVisibility(View.GONE);
			}
		}
	}
	
	private String getTimeDescription(Date date) {
		if (DateUtils.isToday(date.getTime())) {
			return getString(R.string.today);
		}
		else {
			// Other days show a two-digit month and day separated by a dot.
			return DateFormat.format("MM.dd", date).toString();
		}
	}
	
	class UsedCouponAdapter extends BaseAdapter {
		
		/**
		 * Flat rows in display order: Date objects for day headers and CouponInstBean objects for
		 * coupons.
		 */
		private List<Object> list = new ArrayList<Object>();
		
		public void addData(List<CouponData> list) {
			if (list == null) {
				return;
			}
			for (CouponData couponData : list) {
				addData(couponData);
			}
		}
		
		private void addData(CouponData couponData) {
			if (couponData == null) {
				return;
			}
			Date date = couponData.getDate();
			// A header is added when the list is empty or when the last row is a coupon from
			// another day. A new page whose first day continues the previous page's last day
			// therefore joins it without a second header.
			if (list.size() == 0) {
				list.add(date);
			} else {
				Object tmp = list.get(list.size() - 1);
				if (tmp instanceof CouponInstBean
						&& !isInOneDay(date, new Date(((CouponInstBean) tmp).getCreateTime()))) {
					list.add(date);
				}
			}
			list.addAll(couponData.getCouponList());
		}
		
		@Override
		public void notifyDataSetChanged() {
			if (list.size() > 0) {
				// The timeline graphic shows only when there are rows besides the footer.
				findViewById(R.id.time_line).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.time_line).setVisibility(View.GONE);
			}
			super.notifyDataSetChanged();
		}

		private void clearData() {
			list.clear();
		}
		
		@Override
		public int getCount() {
			// One extra row at the end is the footer, whose item is null.
			return list.size() + 1;
		}
		
		@Override
		public Object getItem(int position) {
			return position < list.size() ? list.get(position) : null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.used_coupon_list_item, null);
			}
			View timeItemView = convertView.findViewById(R.id.item_time);
			View couponItemView = convertView.findViewById(R.id.item_coupon);
			View moreView = convertView.findViewById(R.id.more);
			
			if (position == getCount() - 1) {
				timeItemView.setVisibility(View.GONE);
				couponItemView.setVisibility(View.GONE);
				if (hasMore) {
					moreView.setVisibility(View.VISIBLE);
				}
				else {
					// INVISIBLE rather than GONE keeps the footer's space once paging has ended.
					moreView.setVisibility(View.INVISIBLE);
				}
			} else {
				Object o = getItem(position);
				if (o instanceof Date) {
					timeItemView.setVisibility(View.VISIBLE);
					couponItemView.setVisibility(View.GONE);
					moreView.setVisibility(View.GONE);
					
					TextView timeTextView = (TextView) timeItemView.findViewById(R.id.time);
					timeTextView.setText(getTimeDescription((Date) o));
				} else if (o instanceof CouponInstBean) {
					timeItemView.setVisibility(View.GONE);
					couponItemView.setVisibility(View.VISIBLE);
					moreView.setVisibility(View.GONE);
					
					CouponInstBean coupon = (CouponInstBean) o;
					PoiBean poibean = coupon.getPoiInfo();
					TextView nameTextView = (TextView) couponItemView.findViewById(R.id.name);
					nameTextView.setText(poibean.getName());
					TextView addressTextView = (TextView) couponItemView.findViewById(R.id.address);
					addressTextView.setText(poibean.getAddress());
					
					TextView timeIndicator = (TextView) couponItemView.findViewById(R.id.time_indicator);
					if (coupon.isAheadOfDate()) {
						timeIndicator.setText(R.string.ahead_of_date);
						timeIndicator.setBackgroundColor(getResources().getColor(R.color.ahead_of_date));
						timeIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					}
					else if (coupon.isOutofDate()) {
						timeIndicator.setText(R.string.out_of_date);
						timeIndicator.setBackgroundColor(getResources().getColor(R.color.out_of_date));
						timeIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					}
					else {
						timeIndicator.setText(R.string.under_way);
						timeIndicator.setBackgroundColor(getResources().getColor(R.color.under_way));
						timeIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}
					
					resetCouponItemBorder(couponItemView, position);
				}
			}
			// Loads the next page when one of the last two positions is drawn; with 10 rows the
			// count is 11, so positions 9 and 10 trigger it. isSyncing blocks a second request
			// until the response is handled.
			if (hasMore && !isSyncing && getCount() - position < 3) {
				isSyncing = true;
				loadMoreUsedCouponInstBean();
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * One day's group: the date used for its header and its coupons in sorted order.
	 */
	class CouponData {
		
		private Date date;
		private List<CouponInstBean> couponList;
		
		public Date getDate() {
			return date;
		}
		
		public void setDate(Date date) {
			this.date = date;
		}
		
		public List<CouponInstBean> getCouponList() {
			return couponList;
		}
		
		public void setCouponList(List<CouponInstBean> couponList) {
			this.couponList = couponList;
		}
		
		public void addCoupon(CouponInstBean coupon) {
			// The list is created on the first add, so getCouponList returns null for a group that
			// never received a coupon.
			if (couponList == null) {
				couponList = new ArrayList<CouponInstBean>();
			}
			couponList.add(coupon);
		}
		
	}
	
}
