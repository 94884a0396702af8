/*
 * Keeps a per-user history of coupon uses and applies coupons, locally and through the server.
 * Used coupons are cloned, given a negative local id and placed at the front of usedCouponList.
 * They are written as JSON to a file named "used_coupon" plus the user id, but only when store()
 * is called after a change. A static map keeps each coupon's last four use times in memory, and
 * canWeUseNow checks against it. For usage types 3 and 4, use() waits for the server's verdict
 * before reporting. Other types are recorded and reported as success at once, and the server reply
 * only fills in the receipt and id afterwards. init(Context) must run before store(), or store
 * writes nothing.
 */
package com.zenvetix.ttx.module.common;

import android.content.Context;
import android.location.Location;

import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CouponApplyRequest;
import com.zenvetix.ttx.network.protocal.CouponApplyResponse;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.StringMD5Util;
import com.zenvetix.ttx.util.TTXLogger;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.CouponReceiptBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 管理优惠券-使用优惠券。
 */
public class CouponManager {

	/**
	 * With the check in useInLocal, a list that already holds more than 20 entries drops one
	 * before adding, so it settles at 21 entries; resetLocalUsedCouponCache copies at most 20.
	 */
	public static final int MAX_USED_COUPON_CACHE_COUNT = 20;
	static final String USED_COUPON = "used_coupon";
	/**
	 * One day in milliseconds: 86,400,000.
	 */
	static final int INTERVAL = 1000 * 60 * 60 * 24;
	List<CouponInstBean> usedCouponList = new ArrayList<CouponInstBean>();
	CouponInstBean currentCouponInst;
	/**
	 * Per coupon id, the last four use times, oldest first. It is static and in memory only, so it
	 * is never written to disk and is not reset by clear or init.
	 */
	static HashMap<Long, Long[]> lastUseTimes;

	Context context;
	/**
	 * Always zero or negative: init lowers it to the smallest id loaded and createCloneCoupon
	 * decrements it. Each local clone therefore gets an id below every stored one; for example,
	 * loaded ids 5 and -3 make the next clone -4.
	 */
	static long nextLocalInstId = 0;

	private CouponManager() {
	}

	private static CouponManager manager = new CouponManager();

	public static CouponManager getInstance() {
		return manager;
	}

	public CouponInstBean getCurrentCouponInst() {
		return currentCouponInst;
	}

	public void setCurrentCouponInst(CouponInstBean currentCouponInst) {
		this.currentCouponInst = currentCouponInst;
	}

	/**
	 * Alert flags change a bean that may sit in usedCouponList, so the list is marked dirty for
	 * the next store().
	 */
	public synchronized void setStartAlertDone(CouponInstBean instBean,
			boolean startAlertDone) {
		instBean.setStartAlertDone(startAlertDone);
		isDataChanged = true;
	}

	public synchronized void setEndAlertDone(CouponInstBean instBean,
			boolean endAlertDone) {
		instBean.setEndAlertDone(endAlertDone);
		isDataChanged = true;
	}

	/**
	 * Returns the live list, not a copy, so callers see later changes.
	 */
	public synchronized List<CouponInstBean> getUsedCouponList() {
		return usedCouponList;
	}

	/**
	 * Reloads the list for the account now in ContextManager; clear first so entries from a
	 * previous user are not kept.
	 */
	public synchronized void init(Context context) {
		this.context = context;
		clear();
		init(USED_COUPON, usedCouponList);
	}

	public synchronized void clear() {
		TTXLogger.log("CouponManager.clear()");

		usedCouponList.clear();
	}

	/** 备用键值 */
	@Deprecated
	private String getBackupKey() {
		Account account = ContextManager.getInstance().getAccount();
		String accountId = null;
		if (account != null && account.getAccountBean() != null) {
			accountId = account.getAccountBean().getAccountId();
		}
		if (accountId == null) {
			accountId = "";
		}
		return accountId;
	}

	/**
	 * Returns the user id only when an account with user info exists and an SSO token is present,
	 * otherwise an empty string. With no such account, the file name is "used_coupon" alone.
	 */
	private String getKey() {
		Account account = ContextManager.getInstance().getAccount();
		String userId = null;
		if (account != null && account.getAccountBean() != null
				&& account.getAccountBean().getUserInfo() != null
				&& ContextManager.getInstance().getSsoToken() != null) {
			userId = ""
					+ account.getAccountBean().getUserInfo()
							.getUserId();
		}
		if (userId == null) {
			userId = "";
		}
		return userId;
	}

	/**
	 * Reads the user-id file. If it is missing while a token exists, it falls back to the file
	 * named by account id, but store() always writes under the user-id key.
	 */
	private void init(String key, List<CouponInstBean> list) {
		String accountId = getKey();
		File file = new File(context.getFilesDir(), key + accountId);
		if (!file.exists() && ContextManager.getInstance().getSsoToken() != null) {
			accountId = getBackupKey();
			file = new File(context.getFilesDir(), key + accountId);
		}
		byte[] buf = FileHelper.load(file);
		if (buf != null) {
			try {
				List<Map> couponList = JsonSerializer.getInstance()
						.fromJsonString(new String(buf, "UTF-8"), List.class);

				for (int i = 0; i < couponList.size(); i++) {
					Map map = couponList.get(i);
					CouponInstBean bean = JsonSerializer.getInstance()
							.fromJsonMapper(map, CouponInstBean.class);
					long id = bean.getId();
					// Keeps nextLocalInstId at the smallest loaded id, so new local ids cannot
					// collide with stored negative ones.
					if (id < nextLocalInstId) {
						nextLocalInstId = id;
					}
					list.add(bean);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isDataChanged;

	/**
	 * Writes only when something changed since the last store, and clears the flag afterwards.
	 */
	public synchronized void store() {
		TTXLogger.log("CouponManager.store(), isDataChanged=" + isDataChanged);
		if (isDataChanged) {
			storeUsed();
			isDataChanged = false;
		}
	}

	private void storeUsed() {
		store(USED_COUPON, usedCouponList);
	}

	private void store(String key, List<CouponInstBean> list) {
		String accountId = getKey();
		if (context != null) {
			TTXLogger.log("CouponManager.store() file=" + key + accountId);

			File file = new File(context.getFilesDir(), key + accountId);

			// An empty list is written as JSON too, so an empty history replaces an earlier file.
			byte[] buf = JsonSerializer.getInstance().toJson(list).getBytes();

			FileHelper.save(file, buf);
		}
	}

	/**
	 * The newest use goes to index 0, and the oldest (last) entry is dropped when the list is over
	 * the limit. The use-time window shifts left, so times[0] becomes the fourth-most-recent use.
	 */
	public synchronized void useInLocal(CouponInstBean bean) {
		if (usedCouponList.size() > MAX_USED_COUPON_CACHE_COUNT) {
			usedCouponList.remove(usedCouponList.size() - 1);
		}
		usedCouponList.add(0, bean);
		isDataChanged = true;

		/* record */
		long couponId = bean.getCouponJson().getId();
		Long[] times = getUseHistory(couponId);
		times[0] = times[1];
		times[1] = times[2];
		times[2] = times[3];
		times[3] = System.currentTimeMillis();
	}

	public synchronized void resetLocalUsedCouponCache(List<CouponInstBean> list) {
		usedCouponList.clear();
		if (list != null) {
			int size = list.size();
			if (size > MAX_USED_COUPON_CACHE_COUNT) {
				size = MAX_USED_COUPON_CACHE_COUNT;
			}
			for (int i = 0; i < size; i++) {
				usedCouponList.add(list.get(i));
			}
		}
		isDataChanged = true;
	}
	
	public interface ICouponUseCallback {
		public void success(CouponInstBean bean);
		public void notExist();
		public void downloadAlready();
		public void exceedUseTimes();
		public void canNotUseNow();
		public void invalidExtraCode();
		public void couponPoiNotMatch();
		public void networkError();
	}
	
    /**
     * Builds a six-digit code: four digits from the first four bytes of an MD5 over merchant,
     * coupon, a time rounded down to 15 minutes and two random digits, interleaved with those two
     * random digits.
     */
    private String getSecurityCode(String merchantId,String couponId){
        Random rand = new Random(); 
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        String currentTime = format.format(new Date());
        
        int temp = Integer.parseInt(currentTime.substring(currentTime.length()-2, currentTime.length()));
        // Rounds minutes down to a quarter hour, for example 37 gives 30 and 7 gives 0, which is
        // padded to "00".
        String time = ""+(temp-temp%15);
        if( time.length()==1)
        {
            time = "0"+time;
        }
        int rand1 = rand.nextInt(10);
        int rand2 = rand.nextInt(10);
        String originStr = merchantId+":"+couponId+":"+currentTime.substring(0, currentTime.length()-2)+time+":"+rand1+rand2;
        byte[] content = StringMD5Util.getMD5Byte(originStr);
        int[] detail = new int[4];
        for(int i=0;i<4;i++)
        {
            // The mask turns the signed byte into 0 to 255; for example, byte 0xC8 gives 200, so
            // the digit is 0.
            int code = Integer.parseInt(String.valueOf(0xff & content[i]));
            detail[i]= code%10;
        }
        String securityCode = ""+detail[0]+rand1+detail[1]+rand2+detail[2]+detail[3];
        
        return securityCode;
    }

	/**
	 * Works on a clone, so targetBean is never changed. The POI id comes from the clone's poiInfo,
	 * or else from the coupon's findPoiId.
	 */
	public synchronized void use(final CouponInstBean targetBean,
			final String extraCode, final String couponPoiId, final ICouponUseCallback callback) {
		final CouponInstBean bean = createCloneCoupon(targetBean);
		
		final long couponId = bean.getCouponJson().getId();
		long poiId = 0;
		if (bean.getPoiInfo() != null) {
			poiId = bean.getPoiInfo().getId();
		} else {
			CouponBean couponBean = bean.getCouponJson();
			if (couponBean == null) {
				poiId = 0;
			} else {
				poiId = couponBean.findPoiId();
			}
		}
		
		long generator = targetBean.getCouponJson().getUsageType();
		// For usage types 3 and 4, nothing is recorded until the server answers. Each listed
		// receipt resCode maps to one callback and returns without recording; any other resCode
		// counts as success.
		if (generator == 3L
				|| generator == 4L) {
			CouponApplyRequest request = new CouponApplyRequest(couponId, poiId, extraCode);
			NetworkTask.execute(request, new IActionListener() {
				
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response) {
					CouponApplyResponse appRsp = new CouponApplyResponse(response);
					CouponInstBean couponInst = appRsp.getCouponInst();
					
					if(couponInst != null) {
						final CouponReceiptBean receipt = couponInst.getCouponReceiptJson();
						if(receipt != null) {
							String resCode = receipt.getResCode();
							if("6".equals(resCode)) {
								callback.invalidExtraCode();
								return;
							} else if("2".equals(resCode)) {
								callback.notExist();
								return;
							} else if("3".equals(resCode)) {
								callback.downloadAlready();
								return;
							} else if("4".equals(resCode)) {
								callback.canNotUseNow();
								return;
							} else if("5".equals(resCode)) {
								callback.exceedUseTimes();
								return;
							} else if("500".equals(resCode)) {
								callback.networkError();
								return;
							} else if ("7".equals(resCode)) {
								callback.couponPoiNotMatch();
								return;
							}
							// Replaces the locally built receipt and negative id with the server's
							// values before recording the use.
							bean.setCouponReceiptJson(receipt);
							bean.setId(couponInst.getId());
							useInLocal(bean);
							callback.success(bean);
							
							ClientLogger.logTtxEvent("COUPON", "USE", String.valueOf(bean.getCouponId()), "DETAIL", CouponManager.this.context);
						} else {
							callback.networkError();
						}
					} else {
						callback.networkError();
					}
				}
			});
		} else {
		    // For all other usage types, success is reported before the request is sent, and the
		    // reply cannot turn it into a failure.
		    String securityCode = null;
		    if( generator == 5L)
		    {
		        // couponPoiId must hold at least two colon-separated parts, read as merchant id
		        // then coupon id; it is only read for usage type 5.
		        String[] infos= couponPoiId.split(":");
		        securityCode = getSecurityCode(infos[0], infos[1]);
		        bean.setSecurityCode(securityCode);
		    }
			useInLocal(bean);
			callback.success(bean);
			
			ClientLogger.logTtxEvent("COUPON", "USE", String.valueOf(bean.getCouponId()), "DETAIL", CouponManager.this.context);
            CouponApplyRequest request = new CouponApplyRequest(couponId,
					poiId, extraCode,securityCode);
			
			NetworkTask.execute(request, new IActionListener() {
				
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response) {
					CouponApplyResponse appRsp = new CouponApplyResponse(response);
					CouponInstBean couponInst = appRsp.getCouponInst();
					
					if(couponInst != null) {
						// Updates the clone already in usedCouponList in place, but does not set
						// isDataChanged, so the server id is only saved if something else triggers
						// store().
						bean.setCouponReceiptJson(couponInst.getCouponReceiptJson());
						bean.setId(couponInst.getId());
					}
				}
			});
		}
	}
	
	/**
	 * Records and reports success without any server request.
	 */
	public synchronized void use(final CouponInstBean targetBean,
			final ICouponUseCallback callback) {
		final CouponInstBean bean = createCloneCoupon(targetBean);
		
		useInLocal(bean);
		callback.success(bean);
	}
	
	/**
	 * Each clone gets its own receipt with the current time and the source's id. It then takes a
	 * fresh negative local id, so the receipt keeps the original instance id.
	 */
	private CouponInstBean createCloneCoupon(CouponInstBean targetBean) {
		CouponInstBean bean = targetBean.clone();
		bean.setCreateTime(System.currentTimeMillis());
		CouponReceiptBean couponReceiptBean = new CouponReceiptBean();
		couponReceiptBean.setCouponId(bean.getCouponJson().getId());
		couponReceiptBean.setInstId(bean.getId());
		couponReceiptBean.setUsedTime(System.currentTimeMillis());
		bean.setCouponReceiptJson(couponReceiptBean);

		nextLocalInstId--;
		bean.setId(nextLocalInstId);
		
		return bean;
	}

	private boolean isSame(CouponInstBean bean1, CouponInstBean bean2) {
		if (bean1 == null || bean1.getCouponJson() == null) {
			return false;
		} else if (bean2 == null || bean2.getCouponJson() == null) {
			return false;
		} else if (bean1.getCouponJson().getId() == bean2.getCouponJson()
				.getId()) {
			return true;
		} else {
			return false;
		}
	}

	private synchronized Long[] getUseHistory(long couponIdInLocal) {
		if (lastUseTimes == null) {
			lastUseTimes = new HashMap<Long, Long[]>();
		}
		Long[] times = lastUseTimes.get(couponIdInLocal);
		if (times == null) {
			times = new Long[4];
			for (int i = 0; i < times.length; i++) {
				times[i] = Long.valueOf(0);
			}
			lastUseTimes.put(couponIdInLocal, times);
		}
		return times;
	}

	/**
	 * True when the oldest of the last four uses is more than a day ago, i.e. fewer than four uses
	 * in 24 hours. For example, uses at hours 0, 1, 2 and 3 block use until just after hour 24. An
	 * unknown coupon has all zeros and is allowed.
	 */
	public synchronized boolean canWeUseNow(CouponInstBean couponInstBean) {
		if (lastUseTimes == null) {
			lastUseTimes = new HashMap<Long, Long[]>();
		}
		long couponId = couponInstBean.getCouponJson().getId();
		Long[] times = getUseHistory(couponId);
		if (System.currentTimeMillis() - times[0] > INTERVAL) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only coupons with more than one POI are changed, and only when a last location exists. The
	 * nearest POI becomes the instance's poiInfo. If it has no photo, it gets the photo of the
	 * coupon's own POI, which changes that PoiBean itself.
	 */
	public static void prepareNearbyPoiForCoupon(List<CouponInstBean> list) {
		if (list == null) {
			return;
		}

		/* determine which closest Poi is for each coupon */
		Location loc = TTXLocationManager.getInstance().getLastLocation();

		if (loc != null) {
			String usedPhoto = null;
			for (CouponInstBean couponInstBean : list) {
				CouponBean couponJson = couponInstBean.getCouponJson();

				/* backup poi photo */
				PoiBean poiInfo = couponJson.getPoiInfo();
				if (poiInfo == null) {
					usedPhoto = null;
				} else {
					usedPhoto = poiInfo.getPhoto();
				}

				if (couponJson.getPois() != null && couponJson.getPois().size() > 1) {
					PoiBean poi = CouponManager.getPoiForCoupon((float) loc
							.getLatitude(), (float) loc.getLongitude(),
							couponJson.getPois());
					if (poi != null) {
						/* if the closest poi doesn't have photo, use the original one's. */
						String photo = poi.getPhoto();
						if (photo == null || photo.length() == 0) {
							poi.setPhoto(usedPhoto);
						}
					}
					/* and set closest poi as coupon's poi. */
					couponInstBean.setPoiInfo(poi);
				}
			}
		}
	}

	/**
	 * Compares squared differences in degrees, with no distance projection. For example, from
	 * (0,0), a POI at (1,1) scores 2 and beats one at (0,2) that scores 4; on a tie, the earlier
	 * POI wins. A null or empty list gives null.
	 */
	public static PoiBean getPoiForCoupon(double lat, double lon,
			List<PoiBean> poiList) {
		PoiBean poiReturn = null;
		double min = Double.MAX_VALUE;

		if (poiList == null) {
			return null;
		}

		for (PoiBean bean : poiList) {
			double dLat = bean.getLat() - lat;
			double dLon = bean.getLon() - lon;
			double delta = dLat * dLat + dLon * dLon;
			if (delta < min) {
				min = delta;
				poiReturn = bean;
			}
		}
		return poiReturn;
	}


	public void setDataChanged(boolean isDataChanged) {
		this.isDataChanged = isDataChanged;
	}
}
