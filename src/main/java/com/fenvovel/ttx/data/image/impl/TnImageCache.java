/*
 * Serves bitmaps of one image size from a memory cache and loads misses on background threads.
 * loadImageWithId returns a memory hit at once; on a miss appendRequest records the listener and
 * puts the id at the head of requestIdQueue. DownloadLoop threads take the head, read it from this
 * size's disk directory or over HTTP, run the processor, cache the result and call the listeners
 * registered for that id. requestIdQueue and callbackMapper are shared by callers and download
 * threads and are touched only under queueMutex.
 */
package com.fenvovel.ttx.data.image.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenvovel.ttx.data.cache.ICache;
import com.fenvovel.ttx.data.cache.impl.DefaultCache;
import com.fenvovel.ttx.data.image.IBitmapProcesser;
import com.fenvovel.ttx.data.image.IImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * image data source cache with async loading. Caller can pass as many image id
 * as possible and then register callback to flush the show. developer should make callback as less as possible in current ui thread
 * 
 * every image cache stands for a size, so every size will have a different cache queue. this cache has one or more download threads
 */
public class TnImageCache implements IImageCache {
	
	public static final String TAG = "TnImageCache";

	/**
	 * use map instead of set for pushing duplicate listeners to queue
	 */
	private HashMap<String, List<ImageLoadListener>> callbackMapper = new HashMap<String, List<ImageLoadListener>>();

	/**
	 * use array list as a queue, recently added items pushed to the head other
	 * than tail
	 */
	private ArrayList<String> requestIdQueue = new ArrayList<String>();

	/**
	 * Holds processed bitmaps keyed by image id; only DownloadLoop fills it.
	 */
	private ICache<String, Bitmap> memoryCache;

	/**
	 * Guards requestIdQueue and callbackMapper and is the monitor idle download threads wait on.
	 */
	private Object queueMutex = new Object();

	private String baseServerUrl;

	private TnSize size;

	/**
	 * Stays the pass-through processor unless setBitmapProcessor gets a non-null one.
	 */
	private IBitmapProcesser processor = new DefaultBitmapProcessor();

	private String cacheDir;

	/**
	 * init the image cache loop
	 */
	public TnImageCache(TnSize size, String baseServerUrl, String cacheDir) {
		this.size = size;
		this.baseServerUrl = baseServerUrl;
		memoryCache = new DefaultCache<String, Bitmap>(50);
		// Each size gets its own subdirectory, so a 100x100 size writes under cacheDir/100X100.
		this.cacheDir = cacheDir + "/" + size.getWidth() + "X" + size.getHeight();

		File f = new File(this.cacheDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		Log.d(TAG, "is dir exists ? " + f.exists());
		// Started after all fields are set, because the loop reads them straight away.
		Thread t = new Thread(new DownloadLoop());
		t.start();
	}
	
	/**
	 * init the image cache loop with the given number of download threads
	 */
	public TnImageCache(TnSize size, String baseServerUrl, String cacheDir, int tCount) {
		this.size = size;
		this.baseServerUrl = baseServerUrl;
		memoryCache = new DefaultCache<String, Bitmap>(50);
		this.cacheDir = cacheDir + "/" + size.getWidth() + "X" + size.getHeight();

		File f = new File(this.cacheDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		Log.d(TAG, "is dir exists ? " + f.exists());
		// All threads share one queue; a tCount of zero or less starts none, so requests queue up
		// but are never served.
		for(int i=0;i < tCount;i++) {
			Thread t = new Thread(new DownloadLoop());
			t.start();
		}
	}

	@Override
	public Bitmap loadImageWithId(String imageID, ImageLoadListener listener) {
		// A hit returns without queuing or calling the listener; on a miss null comes back and the
		// listener is called later from a download thread.
		Bitmap memoryCacheInstance = memoryCache.get(imageID);
		if (memoryCacheInstance == null) {
			appendRequest(imageID, listener);
		} 
		return memoryCacheInstance;
	}

	private void appendRequest(String imgID, ImageLoadListener listener) {

		synchronized (queueMutex) {
			List<ImageLoadListener> callbackList;
			// Listeners pile up in a list, so one listener registered twice for an id is called
			// twice.
			if (callbackMapper.containsKey(imgID)) {
				callbackList = callbackMapper.get(imgID);
			} else {
				callbackList = new ArrayList<ImageLoadListener>();
				callbackMapper.put(imgID, callbackList);
			}
			callbackList.add(listener);

			// A new id goes to the head so the latest request is served first; an id already
			// queued keeps its place.
			if (!requestIdQueue.contains(imgID)) {
				requestIdQueue.add(0, imgID);
			}
			queueMutex.notifyAll();
		}
	}

	public void setBitmapProcessor(IBitmapProcesser p) {
		if (p != null) {
			this.processor = p;
		}
	}

	private boolean existsOnDisk(String imgID) {
		boolean exists = false;
		// Null, empty ids and full http URLs never map to a file, so they are always fetched over
		// the network.
		if (imgID != null && imgID.length() != 0 	&& !imgID.startsWith("http://")) {
			String filePath = getFilePathForId(imgID);
			File f = new File(filePath);
			// The canonical-path check rejects ids whose file would resolve outside cacheDir, such
			// as one containing "../".
			exists = isInCacheDir(filePath) && f.exists();
		}
		return exists;
	}

	private void saveBitmapToDisk(Bitmap bp, String _imgID) {
		if (!isInCacheDir(getFilePathForId(_imgID))) {
			Log.d(TAG, "save image skipped, image id is " + _imgID);
			return;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getFilePathForId(_imgID));
			// The unprocessed bitmap is written as PNG, whose output ignores the quality value.
			bp.compress(Bitmap.CompressFormat.PNG, 90, fos);
		} catch (Exception ex) {
			Log.d(TAG, "save image fail, image id is " + _imgID + ", exception is " + ex.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d(TAG, "save bp succed, path is " + getFilePathForId(_imgID));
	}

	private String getFilePathForId(String _imgID) {
		return cacheDir + "/" + _imgID + ".png";
	}

	private boolean isInCacheDir(String filePath) {
		try {
			String base = new File(cacheDir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			// Appending the separator stops a sibling such as 50X500 from matching a base of
			// 50X50.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private String getUrlForId(String _imgID) {
		// An http URL is used as is; otherwise id 7 at 100x100 gives baseServerUrl/usr-7/100/100.
		return _imgID.startsWith("http://") ? _imgID : baseServerUrl + "/usr-" + _imgID + "/" + size.getWidth() + "/" + size.getHeight();
	}

	/**
	 * use a download loop to drive the queue
	 * 
	 */
	class DownloadLoop implements Runnable {

		@Override
		public void run() {
			while (true) {
				String requestImageId = null;
				synchronized (queueMutex) {
					// The head is read but left queued until the finally block, so appendRequest
					// won't queue it again while it loads.
					if (requestIdQueue.size() > 0) {
						requestImageId = requestIdQueue.get(0);
					}
					queueMutex.notifyAll();
				}

				if (requestImageId != null) {
					Bitmap bmp = null;
					Bitmap bmpProcessed = null;
					try {

						if (existsOnDisk(requestImageId)) {
							bmp = BitmapFactory.decodeFile(getFilePathForId(requestImageId));
						} else {

							URL url = new URL(getUrlForId(requestImageId));

							HttpURLConnection con = (HttpURLConnection) url.openConnection();
							try {
								InputStream is = con.getInputStream();
								try {
									bmp = BitmapFactory.decodeStream(new FlushedInputStream(is));
								} finally {
									is.close();
								}
							} finally {
								con.disconnect();
							}
						}

						bmpProcessed = processor.processBitmap(bmp);
						
						memoryCache.put(requestImageId, bmpProcessed);

					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						// The id and its listeners are removed together under the lock, then
						// called outside it, so a callback can request images again. A null
						// processed bitmap, including after an exception, reports failure.
						List<ImageLoadListener> listeners = null;
						synchronized (queueMutex) {
							requestIdQueue.remove(requestImageId);
							listeners = callbackMapper.remove(requestImageId);
						}

						if (listeners != null) {
							for(ImageLoadListener l : listeners) {
								if (bmpProcessed == null) {
									l.onFailLoadImage(requestImageId);
								} else {
									l.onLoadImage(requestImageId, bmpProcessed);
								}
							}
						}
						
						// The unprocessed bitmap is saved, so later disk reads go through the
						// processor again.
						if (bmp != null) {
							saveBitmapToDisk(bmp, requestImageId);
						}

						// Recycled only after saving and only when the processor returned a
						// different bitmap; with the pass-through processor both are one object
						// and it stays in use.
						if (bmp != null && bmpProcessed != null && bmp != bmpProcessed) {
							bmp.recycle();
						}
					}
				} else {
					synchronized (queueMutex) {
						try {
							// Sleeps up to 20 seconds or until appendRequest calls notifyAll.
							queueMutex.wait(20000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}

	@Override
	public void cancelLoadingImage(ImageLoadListener listener, String imageID) {
		synchronized (queueMutex) {

			// When the last listener goes, the id leaves the queue; a load already running still
			// finishes and caches, but finds no listeners to call.
			if (callbackMapper.containsKey(imageID)) {
				List<ImageLoadListener> listeners = callbackMapper.get(imageID);
				if (listeners != null) {
					listeners.remove(listener);
					if (listeners.size() == 0) {
						requestIdQueue.remove(imageID);
						callbackMapper.remove(imageID);
					}
				}
			}
		}
	}

}
