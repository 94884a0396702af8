package com.fenvovel.ttx.data.image.impl;

import android.graphics.Bitmap;

import com.fenvovel.ttx.data.image.IBitmapProcesser;

/**
 * This is the default bitmap processor, it returns the input unchanged
 */
public class DefaultBitmapProcessor implements IBitmapProcesser{
	/**
	 * Returning the same instance means TnImageCache does not recycle the source bitmap.
	 */
	@Override
	public Bitmap processBitmap(Bitmap inputBp) {
		return inputBp;
	}

}
