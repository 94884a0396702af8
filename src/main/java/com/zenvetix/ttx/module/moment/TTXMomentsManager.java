/*
 * Keeps the app's feed ("moments") in memory and keeps the user's own feed actions that are
 * waiting to be sent. Query methods fetch feed pages into one cache per scope: a main cache, one
 * per profile user id and one per POI. New posts, comments, likes or unlikes and comment deletions
 * go into four lists, which init and store read and write as JSON files for the current user. The
 * publish methods add an item, fill a "current" slot, start the sender thread if needed and notify
 * it. That thread sends the current items, then retries pending ones, waiting on this manager's
 * monitor between passes. Network callbacks set status codes (0 waiting, 1 uploading, 2 sent, 3
 * failed) and post "ttx.notification.momentsUpdate". Main and POI refreshes drop local items that
 * the server feed now holds.
 */
package com.zenvetix.ttx.module.moment;

import android.content.Context;
import android.os.Looper;

import com.zenvetix.ttx.app.IManager;
import com.zenvetix.ttx.network.HttpGetRequest;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.DelFeedCommentRequest;
import com.zenvetix.ttx.network.protocal.DelFeedCommentResponse;
import com.zenvetix.ttx.network.protocal.FeedCommentRequest;
import com.zenvetix.ttx.network.protocal.FeedCommentResponse;
import com.zenvetix.ttx.network.protocal.FeedDelRequest;
import com.zenvetix.ttx.network.protocal.FeedDelResponse;
import com.zenvetix.ttx.network.protocal.FeedLikeRequest;
import com.zenvetix.ttx.network.protocal.FeedLoadRequest;
import com.zenvetix.ttx.network.protocal.FeedLoadResponse;
import com.zenvetix.ttx.network.protocal.FeedRefreshRequest;
import com.zenvetix.ttx.network.protocal.FeedRefreshResponse;
import com.zenvetix.ttx.network.protocal.FeedUnlikeRequest;
import com.zenvetix.ttx.network.protocal.FileUploadRequest;
import com.zenvetix.ttx.network.protocal.PoiCommentRequest;
import com.zenvetix.ttx.network.protocal.PoiCommentResponse;
import com.zenvetix.ttx.network.protocal.PoiFeedLoadRequest;
import com.zenvetix.ttx.network.protocal.PoiFeedRefreshRequest;
import com.zenvetix.ttx.network.protocal.PoiFeedResponse;
import com.zenvetix.ttx.network.protocal.ProfileFeedLoadRequest;
import com.zenvetix.ttx.network.protocal.ProfileFeedRefreshRequest;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.LocalImageFileHelper;
import com.fenvovel.ttx.data.feed.FeedRecord;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.protocol.beans.FeedCommentBean;
import com.fenvovel.ttx.data.protocol.beans.FeedStreamBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.PoiCommentBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A single eagerly created instance, reached through getInstance, because the constructor is
 * private.
 */
public class TTXMomentsManager implements IManager {
	/**
	 * File-name prefixes for the four pending lists, with the current user id appended; for user
	 * 42 the moments file is "TTX_STORE_LOCAL_MOMENTS42" under the app's files directory.
	 */
	private static final String TTX_STORE_LOCAL_MOMENTS = "TTX_STORE_LOCAL_MOMENTS";
	private static final String TTX_STORE_LOCAL_COMMENTS = "TTX_STORE_LOCAL_COMMENTS";
	private static final String TTX_STORE_LOCAL_PRAISES = "TTX_STORE_LOCAL_PRAISES";
	private static final String TTX_STORE_LOCAL_DELETE_COMMENTS = "TTX_STORE_LOCAL_DELETE_COMMENTS";
	private static final String MOMENTS_CACHE = "moments_cache";
	/**
	 * Cache-key prefixes; each key is also the name given to the TTXMomentsCache it maps to.
	 */
	private static final String PREFIX_PROFILE = "moments_profile_";
	private static final String PREFIX_POI = "moments_poi_";
	private static TTXMomentsManager momentsManager = new TTXMomentsManager();
	private Context context;
	private TTXMomentsCache momentsCache;
	/**
	 * Set by publishNewMoment and handed out once by fetchJustPostedMoment.
	 */
	TTXLocalMoment justPostedMoment;
	/**
	 * Only stored and returned through its getter and setter; no other method in this class reads
	 * it.
	 */
	private TTXMomentsCache currentMomentsCache;
	/**
	 * Held for callers through getters and setters; this class does not read these two fields
	 * itself.
	 */
	private ArrayList combinedMoments;
	private int indexOfCombinedMoments;
	/**
	 * Replaced by startDaemonThread when null or finished, and detached by clear.
	 */
	private DaemonThread daemonThread;
	/**
	 * A moment whose failure count reaches 3 is no longer sent by sendLocalMoment; comments,
	 * deletions and praises allow 100 failures.
	 */
	public static final int MAX_RETRY_COUNT_MOMENT = 3;
	public static final int MAX_RETRY_COUNT_COMMENT = 100;
	public static final int MAX_RETRY_COUNT_DEL_COMMENT = 100;
	public static final int MAX_RETRY_COUNT_PRAISE = 100;

	private TTXMomentsManager() {}

	/**
	 * Each query calls exactly one of these from its network listener: fail when the response has
	 * no stream or no record list, success otherwise.
	 */
	public interface IMomentsCallback {
		void success();

		void fail();
	}

	public ArrayList getCombinedMoments() {
		return combinedMoments;
	}

	public void setCombinedMoments(ArrayList combinedMoments) {
		this.combinedMoments = combinedMoments;
	}

	/**
	 * These getters return the live lists shared with the sender thread and the network callbacks,
	 * so changes made by callers affect what gets sent.
	 */
	public ArrayList<TTXLocalMoment> getLocalMoments() {
		return localMoments;
	}

	public ArrayList<TTXLocalComment> getLocalComments() {
		return localComments;
	}

	public ArrayList<TTXPraise> getLocalPraises() {
		return localPraises;
	}

	public ArrayList<TTXDeleteComment> getLocalDeleteComments() {
		return localDeleteComments;
	}

	public int getIndexOfCombinedMoments() {
		return indexOfCombinedMoments;
	}

	public void setIndexOfCombinedMoments(int indexOfCombinedMoments) {
		this.indexOfCombinedMoments = indexOfCombinedMoments;
	}

	/**
	 * One-shot read: a second call returns null until publishNewMoment sets the field again.
	 */
	public TTXLocalMoment fetchJustPostedMoment() {
		TTXLocalMoment t = justPostedMoment;
		justPostedMoment = null;
		return t;
	}

	public static TTXMomentsManager getInstance() {
		return momentsManager;
	}

	public TTXMomentsCache getMomentsCache() {
		// Built lazily; clear() sets it to null, so the next call makes a fresh cache.
		if (momentsCache == null) {
			momentsCache = new TTXMomentsCache(MOMENTS_CACHE);
		}
		return momentsCache;
	}

	/**
	 * Entries are made on first lookup and removed only by clear; deleteMoment and updateUserInfo
	 * walk every entry.
	 */
	Hashtable<String, TTXMomentsCache> profileMomentsCache = new Hashtable<String, TTXMomentsCache>();
	Hashtable<String, TTXMomentsCache> poiMomentsCache = new Hashtable<String, TTXMomentsCache>();

	public TTXMomentsCache getMomentsCacheByPoi(PoiBean bean) {
		// A POI with id 7 and tn POI id 9 maps to "moments_poi_7_9", so both ids must match for
		// the same cache to be reused.
		String key = PREFIX_POI + bean.getId() + "_" + bean.getTnPoiId();
		TTXMomentsCache momentsCache = poiMomentsCache.get(key);
		if (momentsCache == null) {
			momentsCache = new TTXMomentsCache(key);
			poiMomentsCache.put(key, momentsCache);
		}
		return momentsCache;
	}

	public TTXMomentsCache getMomentsCacheByUserId(long userId) {
		// User 42 maps to "moments_profile_42"; store() saves only the entry for the current user.
		String key = PREFIX_PROFILE + userId;
		TTXMomentsCache momentsCache = profileMomentsCache.get(key);
		if (momentsCache == null) {
			momentsCache = new TTXMomentsCache(key);
			profileMomentsCache.put(key, momentsCache);
		}
		return momentsCache;
	}

	private void cleanupLocalMomentsByFeedStream(List<FeedRecord> recodList) {
		// clean up sent moments
		for (FeedRecord record : recodList) {
			// Walks backward so remove(i) does not shift items that have not been checked yet.
			for (int i = localMoments.size() - 1; i >= 0; i--) {
				TTXLocalMoment moment = localMoments.get(i);
				// A feed id above 0 is set only after the server accepted the post, so moments
				// that are still unsent never match here.
				if (moment.getFeedId() > 0
						&& moment.getFeedId() == record.getFeed()
								.getFeedBean().getId()) {
					localMoments.remove(i);
				} else if (moment.getStatus() == 1
						&& (Math.abs(System.currentTimeMillis()
								- moment.getLastSendTime()) > 3600 * 1000)) {
					// time out of the uploading, count it as failed
					moment.setStatus(3);
					// A failure count at the limit makes sendLocalMoment reject the moment, so it
					// stays a final failure and is not retried.
					moment.setCountOfSendFailed(MAX_RETRY_COUNT_MOMENT);
				}
			}

			// clean up sent comments

			for (int i = localComments.size() - 1; i >= 0; i--) {
				TTXLocalComment comment = localComments.get(i);
				// Comments without a server id (0) are kept; sendLocalComment sets the id only on
				// success.
				if (comment.getCommentId() > 0) {
					boolean find = false;
					List<FeedCommentBean> list = record.getFeed()
							.getFeedBean().getCommentList();
					if (list != null) {
						for (FeedCommentBean lComment : list) {
							if (lComment.getId() == comment.getCommentId()) {
								find = true;
							}
						}
					}
					if (find) {
						localComments.remove(i);
					}
				}
			}
		}

		// clean up praise
		for (int i = localPraises.size() - 1; i >= 0; i--) {
			TTXPraise praise = localPraises.get(i);
			if (praise.getStatus() == 2) {
				localPraises.remove(i);
			}
		}

		// clean up delete comment
		for (int i = localDeleteComments.size() - 1; i >= 0; i--) {
			TTXDeleteComment delComment = localDeleteComments.get(i);
			if (delComment.getStatus() == 2) {
				localDeleteComments.remove(i);
			}
		}

	}

	// get fresh feed from server
	public void queryNewMoments(final IMomentsCallback momentsCallback) {
		// Asks for the newest page, sized by the main cache's requestCount.
		FeedRefreshRequest request = new FeedRefreshRequest(0,
				getMomentsCache().requestCount, 0);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				FeedRefreshResponse rsp = new FeedRefreshResponse(response);
				FeedStreamBean bean = rsp.getFeedStreamBean();
				// A null stream or a null record list counts as failure, and the cache is left
				// untouched.
				if (bean != null && bean.getRecordList() != null) {
					// handleFeedStream gets true on every refresh path and false on every path
					// that loads older records.
					getMomentsCache().handleFeedStream(bean, true);
					cleanupLocalMomentsByFeedStream(getMomentsCache()
							.getFeedRecordList());

					// check for authors who are neither friends nor the current user
					int count = getMomentsCache().getFeedRecordList().size();
					boolean hasUnknownFriends = false;
					for (int i = 0; i < count; i++) {
						FeedRecord record = getMomentsCache().getFeedRecordList().get(
								i);
						if (record != null && record.getFeed() != null) {
							UserInfo user = record.getFeed().getUserInfo();
							if (user != null && user.getUserInfoBean() != null) {
								long userId = user.getUserInfoBean().getUserId();
								if (!FriendManager.getInstance()
										.isMyFriend(userId)
										&& ContextManager.getInstance()
												.getCurrentUserId() != userId) {
									hasUnknownFriends = true;
									// One unknown author is enough to trigger the sync.
									break;
								}
							}
						}
					}

					if (hasUnknownFriends) {
						// re-sync the friends
						FriendManager.getInstance().syncFriends(
								new FriendManager.SyncRelationshipListener() {
									@Override
									public void onSyncFail() {
										// Success is reported even when the sync fails, because
										// the feed itself has already loaded.
										momentsCallback.success();
									}

									@Override
									public void onSyncDone() {
										momentsCallback.success();
									}
								});
					} else {
						momentsCallback.success();
					}

				} else {
					momentsCallback.fail();
				}
			}
		});
	}

	// get old feeds from server
	public void queryOldMoments(final IMomentsCallback momentsCallback) {
		FeedLoadRequest request = new FeedLoadRequest(
				getMomentsCache().posLocalMin, getMomentsCache().requestCount, 0);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				FeedLoadResponse rsp = new FeedLoadResponse(response);
				FeedStreamBean bean = rsp.getFeedStreamBean();
				if (bean == null || bean.getRecordList() == null) {
					momentsCallback.fail();
					return;
				}

				// Unlike the refresh, this loads older records and does not run the local cleanup.
				getMomentsCache().handleFeedStream(bean, false);
				momentsCallback.success();
			}
		});

	}

	// load profile feeds
	public void queryNewProfileMoments(final long userId,
			final IMomentsCallback momentsCallback) {
		// Created on first use for this user; the same instance is captured by the listener below.
		final TTXMomentsCache profileMomentsCache = getMomentsCacheByUserId(userId);
		ProfileFeedRefreshRequest request = new ProfileFeedRefreshRequest(
				userId, 0, profileMomentsCache.requestCount);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				// The profile response is parsed with FeedLoadResponse, the same class used for
				// the main feed's older pages.
				FeedLoadResponse rsp = new FeedLoadResponse(response);
				FeedStreamBean bean = rsp.getFeedStreamBean();
				if (bean == null || bean.getRecordList() == null) {
					momentsCallback.fail();
					return;
				}

				// Profile refreshes do not prune the local pending lists.
				profileMomentsCache.handleFeedStream(bean, true);
				momentsCallback.success();
			}
		});

	}

	public void queryOldProfileMoments(final long userId,
			final IMomentsCallback momentsCallback) {
		final TTXMomentsCache profileMomentsCache = getMomentsCacheByUserId(userId);
		ProfileFeedLoadRequest request = new ProfileFeedLoadRequest(userId,
				profileMomentsCache.posLocalMin,
				profileMomentsCache.requestCount);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				FeedLoadResponse rsp = new FeedLoadResponse(response);
				FeedStreamBean bean = rsp.getFeedStreamBean();
				if (bean == null || bean.getRecordList() == null) {
					momentsCallback.fail();
					return;
				}

				profileMomentsCache.handleFeedStream(bean, false);
				momentsCallback.success();
			}
		});

	}

	// load POI feeds
	public void queryNewPoiMoments(PoiBean poi,
			final IMomentsCallback momentsCallback) {
		final TTXMomentsCache poiMomentsCache = getMomentsCacheByPoi(poi);
		// The cache key uses both POI ids, but the request sends only poi.getId().
		PoiFeedRefreshRequest request = new PoiFeedRefreshRequest(
				poi.getId(), 0, poiMomentsCache.requestCount);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				PoiFeedResponse rsp = new PoiFeedResponse(response);
				FeedStreamBean bean = rsp.getFeedStreamBean();
				if (bean == null || bean.getRecordList() == null) {
					momentsCallback.fail();
					return;
				}

				poiMomentsCache.handleFeedStream(bean, true);
				// As with the main feed, a POI refresh drops local moments and comments that the
				// server already holds.
				cleanupLocalMomentsByFeedStream(poiMomentsCache
						.getFeedRecordList());
				momentsCallback.success();
			}
		});

	}

	public void queryOldPoiMoments(PoiBean poi, final IMomentsCallback momentsCallback) {
		final TTXMomentsCache poiMomentsCache = getMomentsCacheByPoi(poi);
		PoiFeedLoadRequest request = new PoiFeedLoadRequest(
				poi.getId(), poiMomentsCache.posLocalMin, poiMomentsCache.requestCount);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				PoiFeedResponse rsp = new PoiFeedResponse(response);
				FeedStreamBean bean = rsp.getFeedStreamBean();
				if (bean == null || bean.getRecordList() == null) {
					momentsCallback.fail();
					return;
				}

				poiMomentsCache.handleFeedStream(bean, false);
				momentsCallback.success();
			}
		});

	}

	/**
	 * Clears and reloads the four pending lists for the current user, so items from a previous
	 * user are not mixed in. Loading is skipped when the user id is not positive, but the sender
	 * thread is started in either case. This must run before store() or any image send, since both
	 * use the context stored here.
	 */
	synchronized public void init(Context context) {
		this.context = context;
		long currentUserId = ContextManager.getInstance().getCurrentUserId();
		if (currentUserId > 0) {
			// read local moments
			File filesDir = context.getFilesDir();
			localMoments.clear();
			File file = new File(filesDir, TTX_STORE_LOCAL_MOMENTS
					+ currentUserId);
			byte[] data = FileHelper.load(file);
			// When the loader returns null, the list stays empty.
			if (data != null) {
				// deserialize
				try {
					// The file holds a JSON array; each element is read as a Map and then mapped
					// onto the item class.
					List tempList = JsonSerializer.getInstance().fromJsonString(
							new String(data, "UTF-8"), List.class);
					for (int i = 0; i < tempList.size(); i++) {
						Map t = (Map) tempList.get(i);
						TTXLocalMoment localMoment = JsonSerializer
								.getInstance().fromJsonMapper(t,
										TTXLocalMoment.class);
						localMoments.add(localMoment);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// comments
			localComments.clear();
			file = new File(filesDir, TTX_STORE_LOCAL_COMMENTS + currentUserId);
			data = FileHelper.load(file);
			if (data != null) {
				// deserialize
				try {
					List tempList = JsonSerializer.getInstance().fromJsonString(
							new String(data, "UTF-8"), List.class);
					for (int i = 0; i < tempList.size(); i++) {
						Map t = (Map) tempList.get(i);
						TTXLocalComment localComment = JsonSerializer
								.getInstance().fromJsonMapper(t,
										TTXLocalComment.class);
						localComments.add(localComment);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// praise
			localPraises.clear();
			file = new File(filesDir, TTX_STORE_LOCAL_PRAISES + currentUserId);
			data = FileHelper.load(file);
			if (data != null) {
				// deserialize
				try {
					List tempList = JsonSerializer.getInstance().fromJsonString(
							new String(data, "UTF-8"), List.class);
					for (int i = 0; i < tempList.size(); i++) {
						Map t = (Map) tempList.get(i);
						TTXPraise praise = JsonSerializer
								.getInstance().fromJsonMapper(t,
										TTXPraise.class);
						localPraises.add(praise);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// delete comment
			localDeleteComments.clear();
			file = new File(filesDir, TTX_STORE_LOCAL_DELETE_COMMENTS
					+ currentUserId);
			data = FileHelper.load(file);
			if (data != null) {
				// deserialize
				try {
					List tempList = JsonSerializer.getInstance().fromJsonString(
							new String(data, "UTF-8"), List.class);
					for (int i = 0; i < tempList.size(); i++) {
						Map t = (Map) tempList.get(i);
						TTXDeleteComment delComment = JsonSerializer
								.getInstance().fromJsonMapper(t,
										TTXDeleteComment.class);
						localDeleteComments.add(delComment);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}
		startDaemonThread();
	}

	/**
	 * Writes the main cache and the current user's profile cache; other profile caches and POI
	 * caches are not written here. Then it saves the four pending lists when the user id is
	 * positive, using the files that init reads.
	 */
	synchronized public void store() {
		if (momentsCache != null) {
			momentsCache.store();
		}
		String key = PREFIX_PROFILE
				+ ContextManager.getInstance().getCurrentUserId();
		TTXMomentsCache profileMomentsCache = this.profileMomentsCache
				.get(key);
		if (profileMomentsCache != null) {
			profileMomentsCache.store();
		}

		long currentUserId = ContextManager.getInstance().getCurrentUserId();

		if (currentUserId > 0) {
			// Uses the context saved by init.
			File filesDir = context.getFilesDir();
			// local moment
			File file = new File(filesDir, TTX_STORE_LOCAL_MOMENTS
					+ currentUserId);
			FileHelper.save(file,
					JsonSerializer.getInstance().toJson(localMoments).getBytes());

			// comment
			file = new File(filesDir, TTX_STORE_LOCAL_COMMENTS + currentUserId);
			FileHelper.save(file,
					JsonSerializer.getInstance().toJson(localComments).getBytes());

			// praise
			file = new File(filesDir, TTX_STORE_LOCAL_PRAISES + currentUserId);
			FileHelper.save(file,
					JsonSerializer.getInstance().toJson(localPraises).getBytes());

			// delete comment
			file = new File(filesDir, TTX_STORE_LOCAL_DELETE_COMMENTS
					+ currentUserId);
			FileHelper.save(file, JsonSerializer.getInstance().toJson(
					localDeleteComments).getBytes());

		}

	}

	@Override
	public boolean isMemoryReleased() {
		// context is set only by init and is not reset by clear, so this returns true only before
		// the first init.
		return context == null;
	}

	@Override
	synchronized public void clear() {
		// Drops the cached feeds but keeps the four pending lists and the context.
		this.momentsCache = null;
		profileMomentsCache.clear();
		poiMomentsCache.clear();
		if (daemonThread != null) {
			// Woken so it ends now, rather than later taking the wake-up meant for a new thread.
			daemonThread.isRunning = false;
			notifyAll();
			daemonThread = null;
		}
	}

	/**
	 * Newest first, because every publish method inserts at index 0. The lists are used by
	 * callers, network callbacks and the sender thread.
	 */
	ArrayList<TTXLocalMoment> localMoments = new ArrayList<TTXLocalMoment>();
	ArrayList<TTXLocalComment> localComments = new ArrayList<TTXLocalComment>();
	ArrayList<TTXPraise> localPraises = new ArrayList<TTXPraise>();
	ArrayList<TTXDeleteComment> localDeleteComments = new ArrayList<TTXDeleteComment>();

	// status values: 0 waiting, 1 uploading, 2 sent, 3 failed
	private boolean sendLocalMoment(final TTXLocalMoment moment) {
		// Returns false only when the moment is not eligible: status 0 or 3 and fewer than 3
		// failures. Otherwise it marks the moment as uploading and starts one request. That
		// request is either the next unsent image or, once all images are done, the post itself. A
		// true result stops the sender thread's retry scan.
		int status = moment.getStatus();

		if ((status == 3 || status == 0)
				&& moment.getCountOfSendFailed() < MAX_RETRY_COUNT_MOMENT) {
			moment.setStatus(1);
			moment.setLastSendTime(System.currentTimeMillis());
		} else {
			return false;
		}

		ArrayList<TTXLocalMomentImage> imageList = moment.getImageList();
		if (imageList != null) {
			// Images are sent from the end of the list one at a time; those already sent (status
			// 2) are skipped, and going backward keeps remove(i) correct.
			for (int i = imageList.size() - 1; i >= 0; i--) {
				final TTXLocalMomentImage image = imageList.get(i);
				if (image.getStatus() == 2) {
					continue;
				}
				String imageName = image.getImageId();
				byte[] imgData = LocalImageFileHelper.loadBytes(context,
						imageName);
				if (imgData != null) {
					image.setStatus(1);
					FileUploadRequest request = new FileUploadRequest(
							image.getImageId(), imgData);
					NetworkTask.execute(request, new IActionListener() {
						@Override
						public void actionFinished(HttpRequest request,
								HttpResponse response) {
							if (response.getStatus() == 200) {
								image.setStatus(2);
								// continue to upload next wait images
								moment.setStatus(0);
								sendLocalMoment(moment);
							} else {
								image.setStatus(3);
								moment.setStatus(3);
								// An image failure counts against the whole moment, so after three
								// image or post failures the moment is given up.
								moment.setCountOfSendFailed(moment
										.getCountOfSendFailed() + 1);
								if (moment.getCountOfSendFailed() >= MAX_RETRY_COUNT_MOMENT) {
									// notify fail after retry 3 times
									TNMessageCenter
											.defaultMessageCenter()
											.postNotification(
													"ttx.notification.momentsUpdate",
													null);
								}
							}
						}
					});
					// Returns once a single upload has started; the success callback continues the
					// chain.
					return true;
				} else {
					// An image whose file can no longer be loaded is removed from the moment, so
					// the post goes ahead without it.
					imageList.remove(i);
				}
			}
		}

		final TTXLocalMomentContent localMomentContent = moment.getContent();
		status = localMomentContent.getStatus();
		// When the content is already uploading or sent, nothing is sent, yet true is returned so
		// the retry scan still stops at this moment.
		if (status == 3
				|| status == 0) {
			localMomentContent.setStatus(1);
		} else {
			return true;
		}

		PoiCommentRequest request = new PoiCommentRequest(moment, null);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				ClientLogger.logEvent("EVENT_RECORD_SUCESS", context);
				PoiCommentResponse rsp = new PoiCommentResponse(response);
				PoiCommentBean bean = rsp.getPoiCommentBean();
				if (bean != null) {
					localMomentContent
							.setStatus(2);
					moment.setStatus(2);
					// The server feed id links the local moment to its feed record; a later
					// refresh that includes this id removes the local copy.
					moment.setFeedId(bean.getFeedId());
					TNMessageCenter.defaultMessageCenter().postNotification(
							"ttx.notification.momentsUpdate", null);

				} else {
					localMomentContent.setStatus(3);
					moment.setStatus(3);
					moment.setCountOfSendFailed(moment.getCountOfSendFailed() + 1);

					if (moment.getCountOfSendFailed() >= MAX_RETRY_COUNT_MOMENT) {
						// notify fail after retry 3 times
						TNMessageCenter.defaultMessageCenter()
								.postNotification(
										"ttx.notification.momentsUpdate",
										null);
					}
				}
			}
		});

		return true;
	}

	private boolean sendLocalComment(final TTXLocalComment comment) {
		// Eligible at status 0 or 3 with fewer than 100 failures; returns whether a request was
		// started.
		int status = comment.getStatus();
		if ((status == 3 || status == 0)
				&& comment.getCountOfSendFailed() < MAX_RETRY_COUNT_COMMENT) {
			// upload
			FeedCommentRequest request = new FeedCommentRequest(
					comment.getFeedId(), comment.getContent(),
					comment.getReplyUserId());
			comment.setStatus(1);
			comment.setLastSendTime(System.currentTimeMillis());
			NetworkTask.execute(request, new IActionListener() {
				@Override
				public void actionFinished(HttpRequest request,
						HttpResponse response) {
					FeedCommentResponse feedResponse = new FeedCommentResponse(
							response);
					FeedCommentBean bean = feedResponse.getFeedCommentBean();
					if (bean == null) {
						comment.setStatus(3);
						comment.setCountOfSendFailed(comment
								.getCountOfSendFailed() + 1);
					} else {
						// Storing the server id lets the cleanup and getCombinedComments drop the
						// local copy once the server lists the comment.
						comment.setCommentId(feedResponse
								.getFeedCommentBean().getId());
						comment.setStatus(2);
					}
				}
			});
			return true;
		}
		return false;
	}

	private boolean sendPraise(final TTXPraise praise) {
		int status = praise.getStatus();
		// Same eligibility rule as comments; only HTTP 200 counts as success.
		if ((status == 3 || status == 0)
				&& praise.getCountOfSendFailed() < MAX_RETRY_COUNT_PRAISE) {
			praise.setStatus(1);
			praise.setLastSendTime(System.currentTimeMillis());
		} else {
			return false;
		}

		HttpGetRequest request = null;
		// A single pending item stands for both states: isPraised chooses between a like request
		// and an unlike request.
		if (praise.isPraised()) {
			request = new FeedLikeRequest(praise.getFeedId());
		} else {
			request = new FeedUnlikeRequest(praise.getFeedId());
		}
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				if (response.getStatus() == 200) {
					praise.setStatus(2);
				} else {
					praise.setStatus(3);
					praise.setCountOfSendFailed(praise.getCountOfSendFailed() + 1);
				}
			}
		});

		return true;
	}

	private boolean sendDeleteComment(final TTXDeleteComment delComment) {
		int status = delComment.getStatus();
		if ((status == 3 || status == 0)
				&& delComment.getCountOfSendFailed() < MAX_RETRY_COUNT_DEL_COMMENT) {
			delComment.setStatus(1);
			delComment.setLastSendTime(System.currentTimeMillis());
		} else {
			return false;
		}

		DelFeedCommentRequest request = new DelFeedCommentRequest(
				delComment.getCommentId());
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				DelFeedCommentResponse delFeedCommentResponse = new DelFeedCommentResponse(
						response);
				// The response's isSuccess decides the result, not just the HTTP status.
				if (delFeedCommentResponse.isSuccess()) {
					delComment.setStatus(2);
				} else {
					delComment.setStatus(3);
					delComment.setCountOfSendFailed(delComment
							.getCountOfSendFailed() + 1);
				}
			}
		});
		return true;
	}

	public synchronized void publishNewMoment(TTXLocalMoment moment) {
		// A moment with neither content nor images is dropped without notice; an image-only moment
		// gets empty content so that sendLocalMoment can still post it.
		if (moment.getContent() == null) {
			if (moment.getImageList() == null || moment.getImageList().size() == 0) {
				return;
			}
			TTXLocalMomentContent content = new TTXLocalMomentContent();
			content.setData("");
			moment.setContent(content);
		}
		moment.setCreateTime(System.currentTimeMillis());
		// Starts the thread before notify, so a thread that has ended is replaced and then woken.
		startDaemonThread();
		currentPublishedLocalMoment = moment;
		justPostedMoment = moment;
		localMoments.add(0, moment);

		// Wakes the sender thread from its timed wait so the new item is sent now rather than up
		// to waitInterval later; the method holds the monitor, as notify requires.
		notify();
	}

	/**
	 * The current-item slots are read and cleared by sendAction, so each item is sent right away
	 * once, and later only through the retry scans.
	 */
	TTXLocalMoment currentPublishedLocalMoment;

	public synchronized void publishNewComment(TTXLocalComment localComment) {
		startDaemonThread();
		currentPublishedLocalComment = localComment;
		localComments.add(0, localComment);
		// Unlike new moments, comments, likes and deletions notify listeners at once so the screen
		// shows them before they are sent.
		TNMessageCenter.defaultMessageCenter().postNotification(
				"ttx.notification.momentsUpdate", null);

		notify();
	}

	TTXLocalComment currentPublishedLocalComment;

	public synchronized void publishNewPraise(TTXPraise praise) {
		startDaemonThread();
		currentPublishedPraise = praise;
		// Keeps one pending praise per feed: liking and then unliking feed 5 before the send
		// leaves a single entry with isPraised false.
		for (int i = 0; i < localPraises.size(); i++) {
			TTXPraise pr = localPraises.get(i);
			if (pr.getFeedId() == praise.getFeedId()) {
				localPraises.remove(i);
				break;
			}
		}
		localPraises.add(0, praise);
		TNMessageCenter.defaultMessageCenter().postNotification(
				"ttx.notification.momentsUpdate", null);

		notify();
	}

	TTXPraise currentPublishedPraise;

	public synchronized void publishDeleteComment(TTXDeleteComment delComment) {
		startDaemonThread();
		currentPublishedDeleteComment = delComment;
		// Also removes the first local comment with the same comment id, so a pending comment is
		// not shown after it has been marked for deletion.
		for (int i = 0; i < localComments.size(); i++) {
			TTXLocalComment comment = localComments.get(i);
			if (comment.getCommentId() == delComment.getCommentId()) {
				localComments.remove(i);
				break;
			}
		}
		localDeleteComments.add(0, delComment);
		TNMessageCenter.defaultMessageCenter().postNotification(
				"ttx.notification.momentsUpdate", null);

		notify();
	}

	TTXDeleteComment currentPublishedDeleteComment;

	public boolean isPraised(FeedRecord feedRecord) {
		// A pending local like or unlike overrides the server's like list for this feed.
		for (TTXPraise praise : localPraises) {
			if (praise.getFeedId() == feedRecord.getFeedRecordBean().getFeedId()) {
				return praise.isPraised();
			}
		}

		List<Long> list = feedRecord.getFeed().getFeedBean().getLikeUsers();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Long userId = list.get(i);
				// The Long is unboxed, so the comparison is by value.
				if (userId != null && userId == ContextManager.getInstance().getCurrentUserId()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isPraised(long feedId) {
		// Looks only at pending local praises; false when none match.
		for (TTXPraise praise : localPraises) {
			if (praise.getFeedId() == feedId) {
				return praise.isPraised();
			}
		}
		return false;
	}

	public ArrayList<UserInfo> getPraisedUsers(FeedRecord feedRecord,
			TTXLocalMoment localMoment) {
		// Builds the list of users shown as liking the item. The current user comes first when
		// isPraised says so, followed by friends from the server like list. Friend details are
		// taken from the main cache's userInfoTable, or from FriendManager when missing there.
		// Users who are neither self nor friend are left out.
		ArrayList<UserInfo> result = new ArrayList<UserInfo>();
		UserInfoBean userInfoBean = ContextManager.getInstance().getAccount()
				.getAccountBean().getUserInfo();
		UserInfo infoItem = new UserInfo(userInfoBean);
		if (feedRecord != null) {
			List<Long> list = feedRecord.getFeed().getFeedBean().getLikeUsers();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					Long userId = list.get(i);
					boolean isFriend = FriendManager.getInstance().isMyFriend(
							userId);
					boolean isSelf = ContextManager.getInstance()
							.getCurrentUserId() == userId 
							? true : false;
					if (isSelf || isFriend) {
						UserInfo userInfo = getMomentsCache().userInfoTable.get(userId);
						if (userInfo == null && isFriend) {
							userInfo = FriendManager.getInstance().findFriendById((userId));
						}
						// The current user is skipped in this loop and added at index 0 below only
						// if still liked, so a pending unlike hides them at once.
						if (!isSelf && userInfo != null) {
							result.add(userInfo);
						}
					}
				}
			}
			boolean praised = isPraised(feedRecord);
			if (praised) {
				result.add(0, infoItem);
			}
		} else if (localMoment != null) {
			boolean praised = isPraised(localMoment.getFeedId());
			if (praised) {
				result.add(0, infoItem);
			}
		}
		return result;
	}

	/**
	 * Sends pending actions in the background, using the manager's monitor both for waits and for
	 * wake-ups.
	 */
	private class DaemonThread extends Thread {
		boolean isRunning = true;

		private void sendAction() {
			// send the unsent moment first
			if (currentPublishedLocalMoment != null) {
				sendLocalMoment(currentPublishedLocalMoment);
				// Clearing the slot stops a second immediate send; if that send fails, the item
				// stays in its list for the retry scans.
				currentPublishedLocalMoment = null;
			}

			// send comment
			if (currentPublishedLocalComment != null) {
				sendLocalComment(currentPublishedLocalComment);
				currentPublishedLocalComment = null;
			}

			// send praise action
			if (currentPublishedPraise != null) {
				sendPraise(currentPublishedPraise);
				currentPublishedPraise = null;
			}

			// send delete comment action
			if (currentPublishedDeleteComment != null) {
				sendDeleteComment(currentPublishedDeleteComment);
				currentPublishedDeleteComment = null;
			}

			// re-send failed moment
			for (TTXLocalMoment moment : localMoments) {
				if (sendLocalMoment(moment)) {
					return;
				}
			}

			// re-send failed comment
			for (TTXLocalComment comment : localComments) {
				if (sendLocalComment(comment)) {
					return;
				}
			}

			// re-send failed Praise
			for (TTXPraise praise : localPraises) {
				if (sendPraise(praise)) {
					return;
				}
			}

			// re-send failed delete comment
			for (TTXDeleteComment delComment : localDeleteComments) {
				if (sendDeleteComment(delComment)) {
					return;
				}
			}

		}

		@Override
		public void run() {
			// Prepares an Android Looper for this thread.
			Looper.prepare();
			while (isRunning) {
				try {
					sendAction();
				}

				catch (Exception ex) {

				} finally {
					// Waits on the same monitor that the publish methods notify and that clear
					// wakes with notifyAll. The 60-second timeout retries failed items about once
					// a minute even without a new publish.
					synchronized (TTXMomentsManager.this) {
						try {
							TTXMomentsManager.this.wait(waitInterval);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	long waitInterval = 60 * 1000L;

	/**
	 * Each caller here is a synchronized method, so the check and the start happen while the
	 * manager's monitor is held.
	 */
	private void startDaemonThread() {
		if (daemonThread == null || !daemonThread.isAlive()) {
			daemonThread = new DaemonThread();
			daemonThread.start();
		}
	}

	// deletes local images not used by pending moments or cached feeds
	public void clearLocalMomentImages() {
		// Gathers the image ids of pending moments and the photo names of the main cache's
		// records, then has LocalImageFileHelper delete the other local images; profile and POI
		// cache photos are not added to the kept list. Any exception is printed and ignored.
		try {
			ArrayList<String> keptList = new ArrayList<String>();
			for (int i = 0; i < localMoments.size(); i++) {
				TTXLocalMoment localMoment = localMoments.get(i);
				for (TTXLocalMomentImage localMomentImage : localMoment
						.getImageList()) {
					keptList.add(localMomentImage.getImageId());
				}
			}

			TTXMomentsCache cache = getMomentsCache();
			for (FeedRecord feedRecord : cache.getFeedRecordList()) {
				List<String> photos = feedRecord.getFeed().getFeedBean().getPhotos();
				if (photos != null) {
					keptList.addAll(photos);
				}
			}
			LocalImageFileHelper.deleteImages(context, keptList);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deleteLocalMoment(TTXLocalMoment localMoment) {
		// Removes the local moment, saves at once so it does not return after a restart, then
		// tells listeners.
		localMoments.remove(localMoment);

		store();

		TNMessageCenter.defaultMessageCenter().postNotification(
				"ttx.notification.momentsUpdate", null);
	}

	// request delete moment from server
	public void deleteMoment(final long feedId,
			final IMomentsCallback momentsCallback) {
		// On success, removes the first local moment with this feed id and the feed from every
		// cache before calling success; otherwise only fail is called.
		FeedDelRequest request = new FeedDelRequest(feedId);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				FeedDelResponse feedDelResponse = new FeedDelResponse(response);
				if (feedDelResponse.isSuccess()) {
					for (int i = localMoments.size() - 1; i >= 0; i--) {
						TTXLocalMoment localMoment = localMoments.get(i);
						if (localMoment.getFeedId() == feedId) {
							localMoments.remove(i);
							break;
						}
					}

					// remove from momentsCache
					getMomentsCache().removeMomentFromCache(feedId);
					for (TTXMomentsCache cache : profileMomentsCache.values()) {
						cache.removeMomentFromCache(feedId);
					}
					for (TTXMomentsCache cache : poiMomentsCache.values()) {
						cache.removeMomentFromCache(feedId);
					}

					momentsCallback.success();
				} else {
					momentsCallback.fail();
				}
			}
		});

	}

	@SuppressWarnings("unchecked")
	public ArrayList getCombinedComments(FeedRecord feedRecord,
			TTXLocalMoment localMoment) {
		ArrayList combinedComments = new ArrayList();
		long feedId;
		if (feedRecord != null) {
			feedId = feedRecord.getFeed().getFeedBean().getId();
			List<FeedCommentBean> feedCommentList = feedRecord.getFeed()
					.getFeedBean().getCommentList();
			if (feedCommentList != null) {
				for (int i = feedCommentList.size() - 1; i >= 0; i--) {
					FeedCommentBean feedComment = feedCommentList.get(i);

					boolean isPending = false;
					for (TTXDeleteComment delComment : TTXMomentsManager
							.getInstance().getLocalDeleteComments()) {
						if (delComment.getCommentId() == feedComment.getId()) {
							isPending = true;
							break;
						}
					}

					if (isPending) {
						continue;
					}

					boolean isMyFriend = FriendManager.getInstance().isMyFriend(
							feedComment.getUserId());
					// A reply to someone other than the current user is shown only when both the
					// author and the reply target are friends; replies to the current user need
					// only a friend author.
					if (feedComment.getReplyUserId() > 0
							&& ContextManager.getInstance()
							.getCurrentUserId() != feedComment.getReplyUserId()) {
						if (!isMyFriend
								|| !FriendManager.getInstance().isMyFriend(
										feedComment.getReplyUserId())) {
							isMyFriend = false;
						} else {
							isMyFriend = true;
						}
					}
					boolean isSelf = ContextManager.getInstance()
							.getCurrentUserId() == feedComment.getUserId() 
							? true : false;
					if (isMyFriend || isSelf) {
						combinedComments.add(feedComment);
					}
				}
			}
		} else {
			// With no feed record, only local comments for the local moment's feed id are
			// returned.
			feedId = localMoment.getFeedId();
		}

		ArrayList<TTXLocalComment> comments = TTXMomentsManager.getInstance()
				.getLocalComments();
		for (TTXLocalComment tmp : comments) {
			if (tmp.getFeedId() == feedId) {
				boolean skip = false;
				// A local comment already returned by the server is left out, so it is not shown
				// twice.
				if (tmp.getCommentId() > 0 && feedRecord != null) {
					boolean find = false;
					List<FeedCommentBean> temp = feedRecord.getFeed()
							.getFeedBean().getCommentList();
					if (temp != null) {
						for (FeedCommentBean remoteComment : temp) {
							if (remoteComment.getId() == tmp.getCommentId()) {
								find = true;
								break;
							}
						}
					}

					if (find) {
						skip = true;
					}
				}

				if (!skip) {
					boolean added = false;
					long createDate = tmp.getCreateTime();
					for (int i = 0; i < combinedComments.size(); i++) {
						long createDate2 = 0;
						Object o = combinedComments.get(i);
						if (o instanceof FeedCommentBean) {
							createDate2 = ((FeedCommentBean) o).getCreateTime();
						} else if (o instanceof TTXLocalComment) {
							createDate2 = ((TTXLocalComment) o)
									.getCreateTime();
						}

						// Inserted before the first entry created later; for entries with times
						// [10, 20], a local comment at 15 goes to index 1, giving [10, 15, 20],
						// and one at 25 is appended.
						if (createDate < createDate2) {
							added = true;
							combinedComments.add(i, tmp);
							break;
						}
					}

					if (!added) {
						combinedComments.add(tmp);
					}
				}
			}
		}
		return combinedComments;
	}

	public TTXMomentsCache getCurrentMomentsCache() {
		return currentMomentsCache;
	}

	public void setCurrentMomentsCache(TTXMomentsCache momentsCache) {
		this.currentMomentsCache = momentsCache;
	}

	public void updateUserInfo(UserInfoBean userBean) {
		// Pushes the new user details into the main cache and every profile and POI cache, so each
		// copy shows the same data.
		getMomentsCache().updateUserInfo(userBean);
		Iterator<TTXMomentsCache> itr = profileMomentsCache.values().iterator();
		while (itr.hasNext()) {
			TTXMomentsCache item = itr.next();
			item.updateUserInfo(userBean);
		}

		itr = poiMomentsCache.values().iterator();
		while (itr.hasNext()) {
			TTXMomentsCache item = itr.next();
			item.updateUserInfo(userBean);
		}
	}

}
