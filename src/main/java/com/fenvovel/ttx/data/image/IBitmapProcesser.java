package com.fenvovel.ttx.data.image;

import android.graphics.Bitmap;

/**
 * bitmap processor framework provide a plugin way for bitmap processing. App
 * developer can register their custom bitmap processor on the image cache,
 * when image is loaded completely, the cache will call registered
 * processor to process it. Any processing should be done is called in this phase
 */
public interface IBitmapProcesser {

	/**
	 * method to process the input bitmap, the returned value will be used as
	 * input of listener. In the worse case, we should return the input origin
	 * bitmap if any error happens or no process should be done
	 */
	public Bitmap processBitmap(Bitmap inputBp);
}
