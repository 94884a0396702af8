/*
 * Keeps one shared, app-wide list of favourite POIs, caches it on disk for each SSO token and
 * keeps it in step with the server. init() loads the list from the cache, store() writes it back
 * when isDataChanged is set, and network callbacks change the list after queries, likes and
 * dislikes. Entries are matched by getTnPoiId(). like and dislike call the callback without a null
 * check, so callers must pass one.
 */
package com.zenvetix.ttx.module.common;

import android.app.Activity;

import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.DislikePoiBatchRequest;
import com.zenvetix.ttx.network.protocal.DislikePoiBatchResponse;
import com.zenvetix.ttx.network.protocal.DislikePoiRequest;
import com.zenvetix.ttx.network.protocal.DislikePoiResponse;
import com.zenvetix.ttx.network.protocal.FavPoiRequest;
import com.zenvetix.ttx.network.protocal.FavPoiResponse;
import com.zenvetix.ttx.network.protocal.LikePoiRequest;
import com.zenvetix.ttx.network.protocal.LikePoiResponse;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavPoiManager {
	/**
	 * Limit applied when a confirmed like adds a new POI: the last entry is dropped once the list
	 * grows past 200.
	 */
	static final int MAX_POI = 200;
	static final String FAV_POI = "fav_poi";
	
	private List<PoiBean> poiList = new ArrayList<PoiBean>();
	private static FavPoiManager instance = new FavPoiManager();

	/**
	 * Checked by store() before writing; set by the own-list query, like and dislike paths, and
	 * cleared after a write.
	 */
	private boolean isDataChanged;

	public static FavPoiManager getInstance() {
		return instance;
	}

	public void setDataChanged(boolean isDataChanged) {
		this.isDataChanged = isDataChanged;
	}

	/**
	 * Returns the live list; dislike, batchDislike and the own-list query swap in a new list, so a
	 * reference returned earlier can go stale.
	 */
	public List<PoiBean> getPoiList() {
		return poiList;
	}
	
	/**
	 * Clears first, so with no token the list ends up empty.
	 */
	public synchronized void init() {
		poiList.clear();
		if (ContextManager.getInstance().getSsoToken() != null) {
			byte[] data = UrlCacheManager.getInstance().get(getKey());
			init(data);
		}
	}
	
	public synchronized void store() {
		if (ContextManager.getInstance().getSsoToken() != null && isDataChanged) {
			byte[] data = JsonSerializer.getInstance().toJson(poiList).getBytes();
			UrlCacheManager.getInstance().put(getKey(), data);
			isDataChanged = false;
		}
	}
	
	/**
	 * Ties the cache entry to the current SSO token, so each login keeps its own list.
	 */
	private String getKey() {
		return FAV_POI + "_" + ContextManager.getInstance().getSsoToken();
	}
	
	/**
	 * Converts each cached JSON element, which arrives as a Map, into a PoiBean and adds it; null
	 * data leaves the list unchanged.
	 */
	private synchronized void init(byte[] data) {
		if (data != null) {
			try {
				String value = new String(data, "UTF-8");
				List poiMap = JsonSerializer.getInstance().fromJsonString(value, List.class);
				for (int i = 0; i < poiMap.size(); i++) {
					Map poiValue = (Map) poiMap.get(i);
					PoiBean poi = JsonSerializer.getInstance().fromJsonMapper(poiValue,  PoiBean.class);
					poiList.add(poi);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * With no logged-in account the callback fails at once and no request is sent.
	 */
	public void queryAllFavPois(final IFavPoiCallback callback) {
		Account account = ContextManager.getInstance().getAccount();
		if (account != null) {
			long userId = account.getAccountBean().getUserInfo().getUserId();
			queryAllFavPoisByUserId(userId, true, callback);
		} else {
			if (callback != null) {
				callback.fail();
			}
		}
		
	}

	public void queryFriendFavPois(final long userId, final IFavPoiCallback callback) {
		queryAllFavPoisByUserId(userId, false, callback);
	}

	/**
	 * A null list from the response counts as failure. The user's own list replaces poiList and
	 * its callback receives null; a friend's list goes to the callback and is not kept.
	 */
	private void queryAllFavPoisByUserId(final long userId, final boolean isMe, final IFavPoiCallback callback) {
		FavPoiRequest request = new FavPoiRequest(userId);
		NetworkTask.execute(request, new IActionListener() {
			
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				FavPoiResponse favPoiResponse = new FavPoiResponse(response);
				final List<PoiBean> result = favPoiResponse.getFavPoiList();
				if (result == null) {
					if (callback != null) {
						callback.fail();
					}
				} else {
					if (isMe) {
						isDataChanged = true;
						synchronized (FavPoiManager.this) {
							poiList = result;
						}
					}
					if (callback != null) {
						callback.success(isMe ? null : result);
					}
				}
			}
		});
	}
	
	/**
	 * If the list is empty, the full list is fetched first and then the like is sent. If the POI
	 * is already listed, it moves to the front as liked with no request. Otherwise the server must
	 * confirm before the POI is added.
	 */
	@SuppressWarnings("unchecked")
	public void like(final Activity activity, final PoiBean poi, final IFavPoiCallback callback) {
		if (poiList.size() == 0) {
			queryAllFavPois(new IFavPoiCallback() {
				
				@Override
				public void success(List<PoiBean> result) {
					LikePoiRequest request = new LikePoiRequest(poi.getTnPoiId());
					NetworkTask.execute(request, new IActionListener() {
						
						@Override
						public void actionFinished(HttpRequest request, HttpResponse response) {
							LikePoiResponse likePoiResponse = new LikePoiResponse(response);
							if (likePoiResponse.isSucceed()) {
								like(poi);
								callback.success(null);
							} else {
								callback.fail();
							}
						}
					});
				}
				
				@Override
				public void fail() {
					callback.fail();
				}
			});
		} else {
			// Flagged before the search, because moving an existing entry to the front is itself a
			// change that should be saved.
			isDataChanged = true;
			synchronized (this) {
				for (PoiBean tmp : poiList) {
					if (poi.getTnPoiId() == tmp.getTnPoiId()) {
						poiList.remove(tmp);
						tmp.setLiked(true);
						poiList.add(0, tmp);
						callback.success(null);
						return;
					}
				}
			}
			LikePoiRequest request = new LikePoiRequest(poi.getTnPoiId());
			NetworkTask.execute(request, new IActionListener() {
				
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response) {
					LikePoiResponse likePoiResponse = new LikePoiResponse(response);
					if (likePoiResponse.isSucceed()) {
						like(poi);
						callback.success(null);
					} else {
						callback.fail();
					}
				}
			});
			
		}
	}

	/**
	 * Applies a confirmed like: a matching entry is only flagged; otherwise the POI goes to the
	 * front and the list is trimmed back to MAX_POI.
	 */
	private synchronized void like(final PoiBean poi) {
		for (PoiBean tmp : poiList) {
			if (poi.getTnPoiId() == tmp.getTnPoiId()) {
				tmp.setLiked(true);
				return;
			}
		}
		poi.setLiked(true);
		poiList.add(0, poi);
		if (poiList.size() > MAX_POI) {
			poiList.remove(poiList.size() - 1);
		}
	}

	/**
	 * The entry is removed locally only after the server confirms the dislike.
	 */
	public void dislike(final PoiBean poi, final IFavPoiCallback callback) {
		DislikePoiRequest request = new DislikePoiRequest(poi.getTnPoiId());
		NetworkTask.execute(request, new IActionListener() {
			
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				DislikePoiResponse dislikePoiResponse = new DislikePoiResponse(response);
				if (dislikePoiResponse.isSucceed()) {
					isDataChanged = true;
					dislike(poi);
					callback.success(null);
				} else {
					callback.fail();
				}
			}
		});
	}
	
	/**
	 * Swaps in a filtered copy without every entry whose id matches, including any duplicates.
	 */
	private synchronized void dislike(final PoiBean poi) {
		List<PoiBean> newList = new ArrayList<PoiBean>();
		for (PoiBean tmp : poiList) {
			if (poi.getTnPoiId() != tmp.getTnPoiId()) {
				newList.add(tmp);
			}
		}
		poiList = newList;
	}
	
	/**
	 * True only for an entry with the same id that is also flagged liked.
	 */
	public synchronized boolean isLike(final PoiBean poi) {
		for (PoiBean tmp : poiList) {
			if (poi.getTnPoiId() == tmp.getTnPoiId() && tmp.isLiked()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sends the ids of all entries not flagged liked in one request. If it succeeds, those ids are
	 * filtered out of the list as it stands when the response arrives.
	 */
	public synchronized void batchDislike() {
		final ArrayList<Long> ids = new ArrayList<Long>();
		for (PoiBean poi : poiList) {
			if (!poi.isLiked()) {
				ids.add(poi.getTnPoiId());
			}
		}
		if (ids.size() > 0) {
			DislikePoiBatchRequest request = new DislikePoiBatchRequest(ids);
			NetworkTask.execute(request, new IActionListener() {
				
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response) {
					DislikePoiBatchResponse dislikePoiBatchResponse = new DislikePoiBatchResponse(response);
					if (dislikePoiBatchResponse.isSucceed()) {
						synchronized (FavPoiManager.this) {
							List<PoiBean> newList = new ArrayList<PoiBean>();
							for (PoiBean poi : poiList) {
								boolean isDeleted = false;
								for (Long id : ids) {
									if (poi.getTnPoiId() == id) {
										isDeleted = true;
										break;
									}
								}
								if (!isDeleted) {
									newList.add(poi);
								}
							}
							poiList = newList;
						}
					}
				}
			});
		}
	}
	
	public synchronized void clear() {
		poiList.clear();
	}

	/**
	 * Result callback: the own-list query, like and dislike pass null to success, while a friend's
	 * query passes the fetched list.
	 */
	public interface IFavPoiCallback {
		public void success(List<PoiBean> favPois);
		public void fail();
	}
}
