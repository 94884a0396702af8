package com.fenvovel.ttx.data.image.impl;

import com.fenvovel.ttx.data.image.IImageCache;

import java.util.HashMap;
import java.util.Map;

public class ImageCacheManager {

	private static final String SIZE_KEY_COUPON_LOGO = "size_coupon_logo";

	private static final String SIZE_KEY_POI_SMALL = "size_poi_small";

	private static final String SIZE_KEY_POI_LARGE = "size_poi_large";

	private static final String SIZE_KEY_COUPON = "size_coupon";

	private static final String SIZE_KEY_USER_ICON = "size_user_icon";

	private static final String SIZE_KEY_USER_PHOTO = "size_user_profile";

	private static ImageCacheManager instance;

	private String baseUrl;

	private String cacheDir;

	/**
	 * this is a dictionary mapper, key is the tag, and value is a cache
	 */
	private Map<String, TnImageCache> cacheMapper = new HashMap<String, TnImageCache>();

	private float scaleFactor = 1f;

	/**
	 * Lazily creates the shared instance on first call.
	 */
	public static ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	/**
	 * must be called first to init with url
	 * 
	 * @param url
	 *            the base url for receiving image request
	 * @param baseCacheDir
	 *            the base cache dir which holds all data for each image size
	 * 
	 * @param scaleFactor
	 *            the scale size of the caches dealed by this image cache
	 *            manager, it should be same as dm density
	 */
	public void initWithUrl(String url, String baseCacheDir, float scaleFactor) {
		// Only caches created after this call see these values; caches created earlier keep the
		// url, dir and scale they were built with.
		baseUrl = url;
		cacheDir = baseCacheDir;
		this.scaleFactor = scaleFactor;

	}

	/**
	 * One cache per key, created on first request. Later calls with the same key ignore width and
	 * height. The size is scaled first, e.g. 50x50 at 1.5 gives 75x75.
	 */
	private TnImageCache findOrCreateCache(String key, int width, int height) {
		if (!cacheMapper.containsKey(key)) {
			TnSize size = new TnSize(width, height);
			size.setScale(scaleFactor);
			cacheMapper.put(key, new TnImageCache(size, baseUrl, cacheDir));
		}
		return cacheMapper.get(key);
	}

	/**
	 * The processor is set on every call. The cache is shared, so it applies to every holder of
	 * this cache.
	 */
	public IImageCache getCacheForUserInfo() {
		TnImageCache cache = findOrCreateCache(SIZE_KEY_USER_ICON, 50, 50);
		cache.setBitmapProcessor(RoundUserLogoProcessor.getInstance());
		return cache;
	}

	public IImageCache getCacheForCouponLogo() {
		return findOrCreateCache(SIZE_KEY_COUPON_LOGO, 85, 85);
	}

	public IImageCache getCacheForCoupon() {
		return findOrCreateCache(SIZE_KEY_COUPON, 53, 53);
	}

	public IImageCache getCacheForUserPhoto() {
		TnImageCache cache = findOrCreateCache(SIZE_KEY_USER_PHOTO, 80, 80);
		cache.setBitmapProcessor(RoundUserLogoProcessor.getInstance());
		return cache;
	}

	public IImageCache getCacheForPoiDetail() {
		return findOrCreateCache(SIZE_KEY_POI_LARGE, 280, 280);
	}

	public IImageCache getCacheForPoiSummary() {
		return findOrCreateCache(SIZE_KEY_POI_SMALL, 83, 83);
	}

}
