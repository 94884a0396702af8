package com.fenvovel.ttx.data.image;

import android.graphics.Bitmap;

/**
 * API framework defined an image cache interface to get image for a especial
 * given id, it make an synchronous API call but return a all image pre-handling
 * image immediately. if no cached value, will return null. If in this case, ui
 * developer should register a asynchronous callback, when image is ready, this
 * interface will call the registered callback to tell ui developer that image
 * is ready to use.
 */
public interface IImageCache {
	/**
	 * define listener interface which will be called if some async image cache
	 * result is ready
	 */
    public interface ImageLoadListener {
		/**
		 * Let know that image is ready
		 *
		 * @param imgID
		 *            the image id
		 * @param bitmap
		 *            the loaded image
		 */
		public void onLoadImage(String imgID, Bitmap bitmap);

		/**
		 * Let know that image is fail to load
		 *
		 * @param imgID
		 *            the image id
		 */
		public void onFailLoadImage(String imgID);
	}

	/**
	 * This is the method to load image from cache, after getting a null, it
	 * should register its interest for a async image result. When image is
	 * ready, the cache will give a callback to it.
	 *
	 * @param imageID
	 *            given image id as input
	 * @param listener
	 *            ui developer should give a callback to get final value notify.
	 * @return the loaded image or null if image is not ready.
	 */
	public Bitmap loadImageWithId(String imageID, ImageLoadListener listener);

	/**
	 * This is the method to cancel load image from cache, it should be called
	 * if the callback is useless
	 *
	 * @param imageID
	 *            given image id as input
	 * @param listener
	 *            ui developer should pass as same listener
	 */
	public void cancelLoadingImage(ImageLoadListener listener, String imageID);

}
