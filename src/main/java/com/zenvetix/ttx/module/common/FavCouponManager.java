/*
 * Keeps one shared, app-wide list of favourite coupon instances, caches it on disk for each login
 * and keeps it in step with the server. init() loads the list from the cache under a key built
 * from the SSO token, and store() writes it back only when a change has been flagged. Queries,
 * likes, dislikes, batch dislikes and expiry replacements change the list from network callbacks.
 * Changes meant to be saved set isDataChanged, which store() clears after a write. Several changes
 * swap in a new list object rather than editing the old one, so a reference taken earlier from
 * getCouponList() can go stale.
 */
package com.zenvetix.ttx.module.common;

import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CouponReplaceReponse;
import com.zenvetix.ttx.network.protocal.CouponReplaceRequest;
import com.zenvetix.ttx.network.protocal.DislikeCouponBatchRequest;
import com.zenvetix.ttx.network.protocal.DislikeCouponBatchResponse;
import com.zenvetix.ttx.network.protocal.DislikeCouponRequest;
import com.zenvetix.ttx.network.protocal.DislikeCouponResponse;
import com.zenvetix.ttx.network.protocal.FavCouponRequest;
import com.zenvetix.ttx.network.protocal.FavCouponResponse;
import com.zenvetix.ttx.network.protocal.LikeCouponRequest;
import com.zenvetix.ttx.network.protocal.LikeCouponResponse;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavCouponManager {
	/**
	 * Limit applied when a confirmed like adds a new coupon: once the list grows past 200, the
	 * last entry is dropped.
	 */
	static final int MAX_COUPON = 200;
	/**
	 * Prefix of the cache key; getKey() joins it with the SSO token.
	 */
	static final String FAV_COUPON = "fav_coupon";
	
	private List<CouponInstBean> favCouponList = new ArrayList<CouponInstBean>();
	private static FavCouponManager instance = new FavCouponManager();

	/**
	 * Set by changes that should be saved and cleared by store(), which skips the write while it
	 * is false.
	 */
	private boolean isDataChanged;

	public static FavCouponManager getInstance() {
		return instance;
	}

	public void setDataChanged(boolean isDataChanged) {
		this.isDataChanged = isDataChanged;
	}

	/**
	 * Returns the live list, not a copy; once dislike, batchDislike or a query swaps in a new
	 * list, a reference returned earlier no longer matches the manager.
	 */
	public List<CouponInstBean> getCouponList() {
		return favCouponList;
	}
	
	/**
	 * Clears first, so with no token (logged out) the list ends up empty instead of keeping the
	 * previous user's favourites.
	 */
	public synchronized void init() {
		favCouponList.clear();
		if (ContextManager.getInstance().getSsoToken() != null) {
			byte[] data = UrlCacheManager.getInstance().get(getKey());
			init(data);
		}
	}
	
	public synchronized void store() {
		if (ContextManager.getInstance().getSsoToken() != null && isDataChanged) {
			byte[] data = JsonSerializer.getInstance().toJson(favCouponList).getBytes();
			UrlCacheManager.getInstance().put(getKey(), data);
			isDataChanged = false;
		}
	}
	
	/**
	 * Ties the cache entry to the current SSO token, so each login reads and writes its own list.
	 */
	private String getKey() {
		return FAV_COUPON + "_" + ContextManager.getInstance().getSsoToken();
	}
	
	/**
	 * Adds the cached JSON array to the list: each element comes back as a generic Map and is
	 * converted to a CouponInstBean. A null cache entry leaves the list unchanged.
	 */
	private synchronized void init(byte[] data) {
		if (data != null) {
			try {
				String value = new String(data, "UTF-8");
				List favCouponMap = JsonSerializer.getInstance().fromJsonString(value, List.class);
				for (int i = 0; i < favCouponMap.size(); i++) {
					Map couponMap = (Map) favCouponMap.get(i);
					CouponInstBean coupon = JsonSerializer.getInstance().fromJsonMapper(couponMap,  CouponInstBean.class);
					favCouponList.add(coupon);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	public CouponInstBean getCouponInstById(long id) {
		for (CouponInstBean coupon : favCouponList) {
			if (coupon.getCouponBeanId() == id) {
				return coupon;
			}
		}
		return null;
	}
	
	/**
	 * Fetches the logged-in user's favourites; with no account the callback fails at once and no
	 * request is sent.
	 */
	public void queryAllFavCoupons(final IFavCouponCallback callback) {
		Account account = ContextManager.getInstance().getAccount();
		if (account != null) {
			long userId = account.getAccountBean().getUserInfo().getUserId();
			queryAllFavCouponsByUserId(userId, true, callback);
		} else {
			if (callback != null) {
				callback.fail();
			}
		}
		
	}

	public void queryFriendFavCoupons(final long userId, final IFavCouponCallback callback) {
		queryAllFavCouponsByUserId(userId, false, callback);
	}

	/**
	 * A null list from the response counts as failure. Only the current user's result (isMe)
	 * replaces the list and marks it changed; a friend's list goes to the callback without being
	 * kept.
	 */
	private void queryAllFavCouponsByUserId(final long userId, final boolean isMe, final IFavCouponCallback callback) {
		FavCouponRequest request = new FavCouponRequest(userId);
		NetworkTask.execute(request, new IActionListener() {
			
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				FavCouponResponse favCouponResponse = new FavCouponResponse(response);
				final List<CouponInstBean> result = favCouponResponse.getFavCouponList();
				if (result == null) {
					if (callback != null) {
						callback.fail();
					}
				} else {
					if (isMe) {
						isDataChanged = true;
						synchronized (FavCouponManager.this) {
							favCouponList = result;
						}
					}
					if (callback != null) {
						callback.success(result);
					}
				}
			}
		});
	}
	
	/**
	 * Marks a coupon as liked. A coupon with no couponJson is ignored and the callback is never
	 * called. If the local list is empty, the full list is fetched from the server first, so the
	 * like is merged into it, and only then is the like request sent.
	 */
	@SuppressWarnings("unchecked")
	public void like(final CouponInstBean coupon, final IFavCouponCallback callback) {
		if (coupon.getCouponJson() == null) {
			return;
		}
		if (favCouponList.size() == 0) {
			queryAllFavCoupons(new IFavCouponCallback() {
				
				@Override
				public void success(List<CouponInstBean> result) {
					LikeCouponRequest request = new LikeCouponRequest(coupon.getCouponBeanId());
					NetworkTask.execute(request, new IActionListener() {
						
						@Override
						public void actionFinished(HttpRequest request, HttpResponse response) {
							LikeCouponResponse likeCouponResponse = new LikeCouponResponse(response);
							if (likeCouponResponse.isSucceed()) {
								like(coupon);
								if (callback != null) {
									callback.success(null);
								}
							} else {
								if (callback != null) {
									callback.fail();
								}
							}
						}
					});
				}
				
				@Override
				public void fail() {
					if (callback != null) {
						callback.fail();
					}
				}
			});
		} else {
			// A coupon already in the list is moved to the front, flagged liked and reported as a
			// success with no network request.
			isDataChanged = true;
			synchronized (this) {
				for (CouponInstBean tmp : favCouponList) {
					if (coupon.getCouponBeanId() == tmp.getCouponBeanId()) {
						favCouponList.remove(tmp);
						tmp.setLiked(true);
						favCouponList.add(0, tmp);
						if (callback != null) {
							callback.success(null);
						}
						return;
					}
				}
			}
			// The coupon is not in the list yet, so the server must accept the like before the
			// list changes.
			LikeCouponRequest request = new LikeCouponRequest(coupon.getCouponBeanId());
			NetworkTask.execute(request, new IActionListener() {
				
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response) {
					LikeCouponResponse likeCouponResponse = new LikeCouponResponse(response);
					if (likeCouponResponse.isSucceed()) {
						like(coupon);
						if (callback != null) {
							callback.success(null);
						}
					} else {
						if (callback != null) {
							callback.fail();
						}
					}
				}
			});
		}
	}

	/**
	 * Applies a like the server has confirmed. An entry with the same id is only flagged.
	 * Otherwise the coupon goes to the front and, past MAX_COUPON entries, the last entry is
	 * removed: with 200 entries, adding one makes 201 and the oldest-positioned one is dropped.
	 */
	private synchronized void like(final CouponInstBean coupon) {
		for (CouponInstBean tmp : favCouponList) {
			if (coupon.getCouponBeanId() == tmp.getCouponBeanId()) {
				tmp.setLiked(true);
				return;
			}
		}
		coupon.setLiked(true);
		favCouponList.add(0, coupon);
		if (favCouponList.size() > MAX_COUPON) {
			favCouponList.remove(favCouponList.size() - 1);
		}
	}

	/**
	 * Puts newCoupon in coupon's place, at the index found by indexOf (equals, not id), and flags
	 * the list for saving.
	 */
	public synchronized void replaceFavCouponInLocal(final CouponInstBean coupon, final CouponInstBean newCoupon) {
		isDataChanged = true;
		int index = favCouponList.indexOf(coupon);
		favCouponList.remove(coupon);
		favCouponList.add(index, newCoupon);
	}

	/**
	 * The entry is removed locally only after the server confirms; if the request fails, the list
	 * stays as it was.
	 */
	public void dislike(final CouponInstBean coupon, final IFavCouponCallback callback) {
		DislikeCouponRequest request = new DislikeCouponRequest(coupon.getCouponBeanId());
		NetworkTask.execute(request, new IActionListener() {
			
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				DislikeCouponResponse dislikePoiResponse = new DislikeCouponResponse(response);
				if (dislikePoiResponse.isSucceed()) {
					isDataChanged = true;
					dislike(coupon);
					if (callback != null) {
						callback.success(null);
					}
				} else {
					if (callback != null) {
						callback.fail();
					}
				}
			}
		});
	}
	
	/**
	 * Builds a filtered copy and swaps it in, dropping every entry with the coupon's id, including
	 * any duplicates.
	 */
	private synchronized void dislike(final CouponInstBean coupon) {
		List<CouponInstBean> newList = new ArrayList<CouponInstBean>();
		for (CouponInstBean tmp : favCouponList) {
			if (coupon.getCouponBeanId() != tmp.getCouponBeanId()) {
				newList.add(tmp);
			}
		}
		favCouponList = newList;
	}
	
	/**
	 * True only when an entry with the same id exists and is flagged liked; an entry that is
	 * present but not flagged counts as not liked.
	 */
	public synchronized boolean isLike(final CouponInstBean coupon) {
		for (CouponInstBean tmp : favCouponList) {
			if (coupon.getCouponBeanId() == tmp.getCouponBeanId() && tmp.isLiked()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sends one request with the ids of all entries not flagged liked. If it succeeds, those ids
	 * are removed from whatever the list holds when the response arrives. The ids are captured at
	 * call time, so entries with other ids added in the meantime are kept.
	 */
	public synchronized void batchDislike() {
		final ArrayList<Long> ids = new ArrayList<Long>();
		for (CouponInstBean coupon : favCouponList) {
			if (!coupon.isLiked()) {
				ids.add(coupon.getCouponBeanId());
			}
		}
		if (ids.size() > 0) {
			DislikeCouponBatchRequest request = new DislikeCouponBatchRequest(ids);
			NetworkTask.execute(request, new IActionListener() {
				
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response) {
					DislikeCouponBatchResponse dislikePoiBatchResponse = new DislikeCouponBatchResponse(response);
					if (dislikePoiBatchResponse.isSucceed()) {
						synchronized (FavCouponManager.this) {
							List<CouponInstBean> newList = new ArrayList<CouponInstBean>();
							for (CouponInstBean coupon : favCouponList) {
								boolean isDeleted = false;
								for (Long id : ids) {
									if (coupon.getCouponBeanId() == id) {
										isDeleted = true;
										break;
									}
								}
								if (!isDeleted) {
									newList.add(coupon);
								}
							}
							favCouponList = newList;
						}
					}
				}
			});
		}
	}
	
	public synchronized void clear() {
		favCouponList.clear();
	}

	/**
	 * Collects entries whose coupon end time (milliseconds) has passed and asks the server for
	 * replacements. Each returned CouponBean overwrites the matching entry's couponJson and flags
	 * the list. store() then saves the list if the flag is set.
	 */
	public void update() {
		long now = System.currentTimeMillis();
		final ArrayList<Long> ids = new ArrayList<Long>();
		for (CouponInstBean coupon : favCouponList) {
			if (now > coupon.getCouponJson().getEndTime()) {
				ids.add(coupon.getCouponBeanId());
			}
		}
		if (ids.size() > 0) {
			CouponReplaceRequest request = new CouponReplaceRequest(ids);
			NetworkTask.execute(request, new IActionListener() {
				
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response) {
					CouponReplaceReponse couponReplaceReponse = new CouponReplaceReponse(response);
					final Map<Long, CouponBean> replacedCoupons = couponReplaceReponse.getReplacedCoupons();
					for (CouponInstBean coupon : favCouponList) {
						long id = coupon.getCouponBeanId();
						CouponBean replacedCoupon = replacedCoupons.get(id);
						if (replacedCoupon != null) {
							isDataChanged = true;
							coupon.setCouponJson(replacedCoupon);
						}
					}
					store();
				}
			});
		}
	}
	/**
	 * Result callback: queries pass the fetched list, while like and dislike pass null to success.
	 */
	public interface IFavCouponCallback {
		public void success(List<CouponInstBean> favCoupons);
		public void fail();
	}
}
