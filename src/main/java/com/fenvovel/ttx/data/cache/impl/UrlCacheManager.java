/*
 * Process-wide singleton caching byte arrays by URL in a file-backed large-data store. init must
 * run with a Context before get or put, which call the store directly; store and cleanupMemory do
 * nothing until a store exists. The store is built once, under /sdcard/ttx when it is writable,
 * otherwise in the app cache dir with 10 instead of 200 as the fourth argument.
 */
package com.fenvovel.ttx.data.cache.impl;

import android.content.Context;

import com.fenvovel.ttx.data.store.IPersistentLargeDataStore;

import java.io.File;

public class UrlCacheManager {
	private static UrlCacheManager manager = new UrlCacheManager();

	private UrlCacheManager() {
	}

	public static UrlCacheManager getInstance() {
		return manager;
	}

	Context context;

	private IPersistentLargeDataStore store;

	public void init(Context context) {
		this.context = context;
		// Later init calls replace the context but keep the existing store.
		if (null == store) {
			initStore();
		}
	}

	public void store() {
		if (null != store) {
			store.store();
		}
	}

	public void cleanupMemory() {
		if (null != store) {
			store.cleanupMemory();
		}
	}

	public byte[] get(String url) {
		return store.get(url);
	}

	public void put(String url, byte[] data) {
		store.put(url, data);
	}

	private void initStore() {
		File f = new File("/sdcard/ttx");
		try {
			if (!f.exists()) {
				f.mkdirs();
			}
			// If the directory could not be created or is read-only, store stays null and the
			// fallback below runs.
			if (f.exists() && f.canWrite()) {
				store = new AndroidLargeDataFileStore(0, f, "ttx", (short) 200,
						(short) 2,
						262144);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// fall back to the internal cache dir when external storage is unusable
		if (null == store) {
			f = context.getCacheDir();
			store = new AndroidLargeDataFileStore(0, f, "ttx", (short) 10,
					(short) 2,
					262144);
		}

		// initialize runs on whichever store was built.
		store.initialize();
	}
}
