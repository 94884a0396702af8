/*
 * Singleton that downloads images for LazyLoadingImageView and keeps a cache of decoded bitmaps
 * bounded by pixel area. register() starts at most three URL requests at once and queues the rest
 * in pendingUrls. actionFinished decodes each result on the UI thread, hands it to every view
 * waiting on that URL, and starts one queued URL. putBitmap evicts the oldest entries once the
 * total area passes MAX_BITMAP_AREA. init must run once to scale image sizes and set the area
 * limits. A server-changed notification replaces the base URL.
 */
package com.zenvetix.ttx.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;

import com.zenvetix.ttx.app.configuration.ConfigurationManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.GeneralHttpGetRequest;
import com.zenvetix.ttx.util.TTXLogger;
import com.fenvovel.ttx.framework.message.TNMessageCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class ImageManager implements IActionListener, Observer {

	static final int MAX_REQUEST_NUM = 3;

	/**
	 * Sum of width×height of all bitmaps in bitmapImages, kept in step by putBitmap, decreaseCache
	 * and the clearing methods.
	 */
	private static int currentBitmapArea;

	/**
	 * Zero until init runs; with a zero max, each put evicts everything cached, so only the latest
	 * bitmap stays.
	 */
	static int MIN_BITMAP_AREA;

	static int MAX_BITMAP_AREA;

	private static ImageManager manager = new ImageManager();

	// key : url value: views
	private HashMap<String, ArrayList<LazyLoadingImageView>> requestingUrls = new HashMap<String, ArrayList<LazyLoadingImageView>>();

	private HashMap<String, ArrayList<LazyLoadingImageView>> pendingUrls = new HashMap<String, ArrayList<LazyLoadingImageView>>();

	Hashtable<String, Bitmap> bitmapImages = new Hashtable<String, Bitmap>();

	// manually control bitmapImages Hashtable
	// cause bitmapImages doesn't support remove first element manually.
	ArrayList<String> bitmapKeys = new ArrayList<String>();

	public static ImageManager getInstance() {
		return manager;
	}

	private ImageManager() {
		// listen to server changed notification
		TNMessageCenter.defaultMessageCenter().registerObserver(this,
				"ttx.notification.serverchanged");
	}

	public void init(String baseUrl, float scaleFactor) {
		LazyLoadingImageView.baseUrl = baseUrl;
		// IMAGE_WIDTH/HEIGHT are scaled in place, so only the first call with a non-zero factor
		// scales them; baseUrl is replaced on every call.
		if (LazyLoadingImageView.scaleFactor == 0) {
			LazyLoadingImageView.scaleFactor = scaleFactor;
			int len = LazyLoadingImageView.IMAGE_WIDTH.length;
			for (int i = 0; i < len; i++) {
				LazyLoadingImageView.IMAGE_WIDTH[i] *= scaleFactor;
				LazyLoadingImageView.IMAGE_HEIGHT[i] *= scaleFactor;
			}
			// For scaleFactor 1.5 this gives 320×240×2.25 = 172800, and a max of 691200.
			MIN_BITMAP_AREA = (int) (320 * 240 * scaleFactor * scaleFactor);
			MAX_BITMAP_AREA = MIN_BITMAP_AREA * 4;
		}
	}

	public synchronized void clear() {
		requestingUrls.clear();
		pendingUrls.clear();
		bitmapImages.clear();
		bitmapKeys.clear();
		currentBitmapArea = 0;
	}

	synchronized void register(final String url, LazyLoadingImageView imageView) {
		ArrayList<LazyLoadingImageView> list;
		// A URL already in flight just gains the view, without a second request.
		if (requestingUrls.containsKey(url)) {
			list = requestingUrls.get(url);
			if (!list.contains(imageView)) {
				list.add(imageView);
			}
		} else {
			if (requestingUrls.size() >= MAX_REQUEST_NUM) {
				list = pendingUrls.get(url);
				if (list == null) {
					list = new ArrayList<LazyLoadingImageView>();
					list.add(imageView);
					pendingUrls.put(url, list);
				} else {
					list.add(imageView);
				}
			} else {
				list = new ArrayList<LazyLoadingImageView>();
				list.add(imageView);
				requestingUrls.put(url, list);
				sendImageRequest(url);
			}
		}
	}

	private void sendImageRequest(String url) {
		GeneralHttpGetRequest request = new GeneralHttpGetRequest(url);
		request.setCachePolicy(1);
		NetworkTask.execute(request, this);
	}

	/**
	 * Only queued URLs are touched; a view whose URL is already in flight stays listed and still
	 * receives setLoadingResult.
	 */
	synchronized void unregister(final String url,
			LazyLoadingImageView imageView) {
		if (pendingUrls.containsKey(url)) {
			ArrayList<LazyLoadingImageView> list = pendingUrls.get(url);
			list.remove(imageView);
			if (list.size() == 0) {
				pendingUrls.remove(url);
			}
		}
	}

	@Override
	public synchronized void actionFinished(HttpRequest request,
			final HttpResponse response) {
		// The finished request is matched to its waiting views by getCacheKey().
		final String url = request.getCacheKey();
		final ArrayList<LazyLoadingImageView> list = requestingUrls.get(url);
		if (list != null && list.size() > 0) {
			// mainThread
			Runnable run = new Runnable() {
				public void run() {
					try {
						byte[] bytes = response.getResponse();
						// A null body reaches every view as a null bitmap.
						Bitmap bm = null;
						if (bytes != null) {
							bm = BitmapFactory.decodeByteArray(bytes, 0,
									bytes.length);
						}
						for (int i = 0; i < list.size(); i++) {
							LazyLoadingImageView view = list.get(i);
							view.setLoadingResult(bm, url);
						}
					} catch (OutOfMemoryError ooe) {
						ooe.printStackTrace();
						// An out-of-memory decode empties the cache and lowers its limit.
						onLowMemory();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			};
			View listView = list.get(0);
			Handler handler = listView.getHandler();
			if (handler != null) {
				handler.post(run);
			} else {
				// the view is detached from the window
				Context context = listView.getContext();
				if (context instanceof Activity) {
					((Activity) context).runOnUiThread(run);
				}
			}
		}
		requestingUrls.remove(url);
		pendingUrls.remove(url);

		// One finished request frees one slot, so one queued URL is promoted; HashMap key order
		// means queued URLs are not served in registration order.
		if (pendingUrls.size() > 0) {
			Iterator<String> iterator = pendingUrls.keySet().iterator();
			if (iterator.hasNext()) {
				String k = iterator.next();
				sendImageRequest(k);
				requestingUrls.put(k, pendingUrls.remove(k));
			}
		}
	}

	public Bitmap getBitmap(String url) {
		return url == null ? null : bitmapImages.get(url);
	}

	void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			// Eviction runs before adding, so the cache may exceed the max by the new bitmap: at
			// 690000 of 691200, adding 200×200 gives 730000, which the next put trims.
			decreaseCache();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			currentBitmapArea += width * height;
			bitmapImages.put(url, bitmap);
			bitmapKeys.add(url);
		}
	}

	private void decreaseCache() {
		// Keys leave in insertion order, so the oldest bitmaps go first until the area fits or
		// nothing is left.
		while (currentBitmapArea > MAX_BITMAP_AREA && bitmapKeys.size() > 0) {
			String key = bitmapKeys.remove(0);
			Bitmap tempBmp = bitmapImages.remove(key);
			if (tempBmp != null) {
				int width = tempBmp.getWidth();
				int height = tempBmp.getHeight();
				currentBitmapArea -= width * height;
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof TNMessageCenter.ITnNotification
				&& "ttx.notification.serverchanged"
						.equals(((TNMessageCenter.ITnNotification) data).getName())) {
			// Later image requests resolve against the new server's media URL.
			LazyLoadingImageView.baseUrl = ConfigurationManager.getInstance()
					.getServer().getMediaServerUrl();
		}
	}

	public void onLowMemory() {
		TTXLogger.log("ImageManager.onLowMemory() !!!");
		// init will not restore the larger limit, because it only sets the areas while scaleFactor
		// is still zero.
		MAX_BITMAP_AREA = MIN_BITMAP_AREA;
		bitmapKeys.clear();
		bitmapImages.clear();
		currentBitmapArea = 0;
		System.gc();
	}
}
