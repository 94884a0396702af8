/*
 * Singleton that keeps recently browsed places and coupons in memory. Each kind is held as a bean
 * list plus an id list, with matching entries at the same index, and each is capped at MAX_COUNT.
 * loadRecentBrowseData reads both kinds from JSON files in the cache directory, named per user
 * from the SSO token. When a file is missing it asks the server for that kind instead.
 * storeRecentBrowseData writes the lists back only when something changed, then empties memory. It
 * depends on the Context saved by loadRecentBrowseData, so a load must come first.
 */
package com.zenvetix.ttx.module.recentbrowse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.RecentBrowseCouponRequest;
import com.zenvetix.ttx.network.protocal.RecentBrowseCouponResponse;
import com.zenvetix.ttx.network.protocal.RecentBrowsePoiRequest;
import com.zenvetix.ttx.network.protocal.RecentBrowsePoiResponse;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FileHelper;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponBrowsedBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBrowsedBean;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentBrowseManager {

	/**
	 * When an insert pushes a list past this size, the last entry is dropped. In addPoi that is
	 * the oldest entry. In updatePoi and updateCoupons, on a full list, it is the entry just
	 * appended.
	 */
	private static final int MAX_COUNT = 100;
	/**
	 * Posted on the UI thread after places fetched by loadRecentBrowseData joined the live list.
	 */
	public static final String NOTIFICATION_POI_LIST_UPDATE = "ttx.notification.recentBrowse.poiUpdate";
	/**
	 * poiBrowsedIds.get(i) is always poiBrowsedList.get(i).getTnPoiId(); every change to one list
	 * makes the same change to the other.
	 */
	private ArrayList<PoiBean> poiBrowsedList = new ArrayList();
	private ArrayList<Long> poiBrowsedIds = new ArrayList();
	private ArrayList<CouponInstBean> couponBrowsedList = new ArrayList();
	private ArrayList<Long> couponBrowsedIds = new ArrayList();
	private static RecentBrowseManager instance = new RecentBrowseManager();

	private static final String POI_BROWSED = "poibrowsed_";
	private static final String COUPON_BROWSED = "couponbrowsed_";
	private Context context;

	public static RecentBrowseManager getInstance() {
		return instance;
	}

	/**
	 * Set by the place mutators and by addCoupon. storeRecentBrowseData writes nothing while it is
	 * false.
	 */
	private boolean isDataChanged;

	/**
	 * The token is URL-encoded so that characters such as '/' cannot turn the file name into a
	 * path.
	 */
	private String getPoiRecentFileName(){
		return POI_BROWSED + URLEncoder
				.encode(ContextManager.getInstance().getSsoToken());
	}

	private String getCouponRecentFileName() {
		return  COUPON_BROWSED + URLEncoder
				.encode(ContextManager.getInstance().getSsoToken());
	}

	/**
	 * Clears all four lists first, so a second call replaces the lists rather than adding to them.
	 * Each stored JSON array element is a map that is converted to a bean, and its id is appended
	 * in the same order.
	 */
	public synchronized void loadRecentBrowseData(Context context) {
		isDataChanged = false;
		poiBrowsedList.clear();
		poiBrowsedIds.clear();
		couponBrowsedList.clear();
		couponBrowsedIds.clear();
		// Kept for storeRecentBrowseData, which builds the same file paths from it.
		this.context = context;
		File fpoi = new File(context.getCacheDir(),getPoiRecentFileName());
		File fcoupon = new File(context.getCacheDir(),getCouponRecentFileName());
		byte[] dataPoi = FileHelper.load(fpoi);
		byte[] dataCoupon = FileHelper.load(fcoupon);
		String dataPoiStr;
		String dataCouponStr;
		try {
			if (dataPoi != null) {
				dataPoiStr = new String(dataPoi, "UTF-8");
				List list = JsonSerializer.getInstance()
						.fromJsonString(dataPoiStr, List.class);
				for (int i = 0; i < list.size(); i++) {
					Map map = (Map) list.get(i);
					PoiBean poi = JsonSerializer.getInstance().fromJsonMapper(
							map, PoiBean.class);
					poiBrowsedList.add(poi);
					poiBrowsedIds.add(poi.getTnPoiId());
				}
			} else {
				// With no place file, the server is asked for the user's places. The id list was
				// just cleared, so the request carries no ids and a time line of 0.
				requestRecentPoi();
			}
			if (dataCoupon != null) {
				dataCouponStr = new String(dataCoupon, "UTF-8");
				List list = JsonSerializer.getInstance().fromJsonString(
						dataCouponStr, List.class);
				for (int i = 0; i < list.size(); i++) {
					Map map = (Map) list.get(i);
					CouponInstBean coupon = JsonSerializer.getInstance()
							.fromJsonMapper(map, CouponInstBean.class);
					couponBrowsedList.add(coupon);
					couponBrowsedIds.add(coupon.getCouponJson().getId());
				}
			} else {
				requestRecentCoupon();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * New places from the response are merged on the main looper, then the notification tells an
	 * open RecentBrowseActivity to redraw. Nothing is posted when the response has no bean or no
	 * new places.
	 */
	private void requestRecentPoi() {
		RecentBrowsePoiRequest requestPoi = new RecentBrowsePoiRequest(
				poiBrowsedIds, 0);
		NetworkTask.execute(requestPoi, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				RecentBrowsePoiResponse poiResponse = new RecentBrowsePoiResponse(
						response);
				final PoiBrowsedBean poiBrowsedBean = poiResponse.getPoiBrowsedBean();
				if (poiBrowsedBean != null) {
					if (poiBrowsedBean.getNewPois() != null) {
						// The recent-browse screen may be showing this list, so it changes on the
						// UI thread and the screen is told.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < poiBrowsedBean.getNewPois().size(); i++) {
									updatePoi(poiBrowsedBean.getNewPois().get(i));
								}
								TNMessageCenter.defaultMessageCenter().postNotification(
										NOTIFICATION_POI_LIST_UPDATE, null);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Unlike places, the coupon merge runs directly in the network callback; updateCoupons is
	 * synchronized against the other mutators.
	 */
	private void requestRecentCoupon() {
		RecentBrowseCouponRequest requestCoupon = new RecentBrowseCouponRequest(
				couponBrowsedIds, 0);
		NetworkTask.execute(requestCoupon, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				RecentBrowseCouponResponse couponResponse = new RecentBrowseCouponResponse(
						response);
				CouponBrowsedBean couponBrowsedBean = couponResponse
						.getCouponBrowsedBean();
				if (couponBrowsedBean != null) {
					updateCoupons(couponBrowsedBean.getNewCoupons(),
							couponBrowsedBean.getUpdateCoupons());
				}
			}
		});
	}

	/**
	 * After writing, all four lists are emptied and both activity time lines reset to 0. This
	 * clears the list the activity's adapter is showing, and only loadRecentBrowseData fills it
	 * again.
	 */
	public synchronized void storeRecentBrowseData() {
		if (isDataChanged) {
			isDataChanged = false;
			ArrayList<PoiBean> poiList = getPoiBrowsedList();
			byte[] dataPoi = JsonSerializer.getInstance().toJson(poiList)
					.getBytes();

			ArrayList<CouponInstBean> couponList = getCouponBrowsedList();
			byte[] dataCoupon = JsonSerializer.getInstance().toJson(couponList)
					.getBytes();

			File fpoi = new File(context.getCacheDir(),getPoiRecentFileName());
			File fcoupon = new File(context.getCacheDir(),getCouponRecentFileName());
			try {
				// createNewFile may fail to create the file; the exists and canWrite checks below
				// then skip the save rather than throw.
				if (!fpoi.exists()) {
					fpoi.createNewFile();
				}
				if (fpoi.exists() && fpoi.canWrite()) {
					FileHelper.save(fpoi, dataPoi);
				}
				if (!fcoupon.exists()) {
					fcoupon.createNewFile();
				}
				if (fcoupon.exists() && fcoupon.canWrite()) {
					FileHelper.save(fcoupon, dataCoupon);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			poiBrowsedList.clear();
			poiBrowsedIds.clear();
			couponBrowsedList.clear();
			couponBrowsedIds.clear();

			RecentBrowseActivity.couponTimeLine = 0;
			RecentBrowseActivity.poiTimeLine = 0;
		}
	}

	/**
	 * Moves the place to the front, most recent first. Ids [5, 8, 3]: addPoi(8) gives [8, 5, 3];
	 * addPoi(9) gives [9, 8, 5, 3].
	 */
	public synchronized void addPoi(PoiBean poiBean) {
		isDataChanged = true;
		int count = poiBrowsedList.size();
		long id = poiBean.getTnPoiId();
		int i;
		for (i = 0; i < count; i++) {
			if (id == poiBrowsedList.get(i).getTnPoiId()) {
				poiBrowsedList.remove(i);
				poiBrowsedList.add(0, poiBean);
				// keep the id list in the same order as the bean list
				poiBrowsedIds.remove(i);
				poiBrowsedIds.add(0, id);
				break;
			}
		}
		if (i >= count) {
			poiBrowsedList.add(0, poiBean);
			poiBrowsedIds.add(0, id);
		}
		if (poiBrowsedList.size() > MAX_COUNT) {
			poiBrowsedList.remove(poiBrowsedList.size() - 1);
			poiBrowsedIds.remove(poiBrowsedIds.size() - 1);
		}
	}

	/**
	 * Server merge that keeps the current order. A new id is appended at the end, and a place
	 * already present is left unchanged rather than replaced. A null bean or id 0 is ignored, and
	 * a null bean does not mark the data changed.
	 */
	public synchronized void updatePoi(PoiBean poiBean) {
		if (poiBean != null) {
			isDataChanged = true;
			int count = poiBrowsedList.size();
			long id = poiBean.getTnPoiId();
			if (id != 0) {
				int i;
				for (i = 0; i < count; i++) {
					if (id == poiBrowsedList.get(i).getTnPoiId()) {
						break;
					}
				}
				if (i >= count) {
					poiBrowsedList.add(poiBean);
					poiBrowsedIds.add(id);
				}
				if (poiBrowsedList.size() > MAX_COUNT) {
					poiBrowsedList.remove(poiBrowsedList.size() - 1);
					poiBrowsedIds.remove(poiBrowsedIds.size() - 1);
				}
			}
		}
	}

	/**
	 * Same move-to-front rule as addPoi, keyed by the coupon data's id. isDataChanged is set even
	 * when the argument is null.
	 */
	public synchronized void addCoupon(CouponInstBean couponInstBean) {
		isDataChanged = true;
		if (couponInstBean != null) {
			int count = couponBrowsedList.size();
			long id = couponInstBean.getCouponJson().getId();
			int i;
			for (i = 0; i < count; i++) {
				if (id == couponBrowsedList.get(i).getCouponJson()
						.getId()) {
					couponBrowsedList.remove(i);
					couponBrowsedList.add(0, couponInstBean);
					// keep the id list in the same order as the bean list
					couponBrowsedIds.remove(i);
					couponBrowsedIds.add(0, id);
					break;
				}
			}
			if (i >= count) {
				couponBrowsedList.add(0, couponInstBean);
				couponBrowsedIds.add(0, id);
			}
			if (couponBrowsedList.size() > MAX_COUNT) {
				couponBrowsedList.remove(couponBrowsedList
						.size() - 1);
				couponBrowsedIds.remove(couponBrowsedIds
						.size() - 1);
			}
		}
	}

	/**
	 * Makes two passes. The first appends coupons whose nonzero id is not yet listed, each wrapped
	 * in a new CouponInstBean. The second replaces the coupon data of any listed entry whose id is
	 * a key of updateCoupons, using the aligned id list to find the bean. Nothing happens if
	 * either argument is null.
	 */
	public synchronized void updateCoupons(List<CouponBean> couponSynList,
			Map<Long, CouponBean> updateCoupons) {
		if (couponSynList != null && updateCoupons != null) {
			int count = couponBrowsedList.size();
			int synCount = couponSynList.size();
			for (int i = 0; i < synCount; i++) {
				long id;
				if ((id=couponSynList.get(i).getId())!= 0) {
					int j;
					for (j = 0; j < count; j++) {
						if (couponBrowsedList.get(j)
								.getCouponJson().getId() == couponSynList
								.get(i).getId()) {
							break;
						}
					}
					if (j >= count) {
						CouponInstBean couponInstBean = new CouponInstBean();
						couponInstBean.setCouponJson(couponSynList.get(i));
						couponBrowsedList.add(couponInstBean);
						couponBrowsedIds.add(couponSynList.get(i).getId());
					}
					if (couponBrowsedList.size() > MAX_COUNT) {
						couponBrowsedList.remove(couponBrowsedList
								.size() - 1);
						couponBrowsedIds.remove(couponBrowsedIds
								.size() - 1);
					}
				}
			}
			for (int i = 0; i < couponBrowsedIds.size(); i++) {
				if (updateCoupons.containsKey(couponBrowsedIds.get(i))) {
					couponBrowsedList.get(i).setCouponJson(
							updateCoupons.get(couponBrowsedIds.get(i)));
				}
			}
		}
	}

	/**
	 * Returns the live list rather than a copy; RecentBrowseActivity's adapter relies on this to
	 * see every change.
	 */
	public ArrayList<PoiBean> getPoiBrowsedList() {
		return poiBrowsedList;
	}

	public ArrayList<CouponInstBean> getCouponBrowsedList() {
		return couponBrowsedList;
	}

	public ArrayList<Long> getPoiIds() {
		return poiBrowsedIds;
	}

	public ArrayList<Long> getCouponIds() {
		return couponBrowsedIds;
	}

}
