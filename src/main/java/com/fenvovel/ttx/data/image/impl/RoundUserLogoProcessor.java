/*
 * Turns a bitmap into its rounded form through BitmapUtil, with the radius taken from the bitmap's
 * own size; one shared instance serves every caller.
 */
package com.fenvovel.ttx.data.image.impl;

import android.graphics.Bitmap;

import com.zenvetix.ttx.util.BitmapUtil;
import com.fenvovel.ttx.data.image.IBitmapProcesser;

/**
 * Rounds a user's avatar: the corners are cut with a radius of half the shorter side, so a square
 * avatar becomes a circle, the same shape LazyLoadingImageView gives user icons.
 */
public class RoundUserLogoProcessor implements IBitmapProcesser {

    /**
     * Eager single instance; it holds no state, so one can be shared by every caller.
     */
    private static final RoundUserLogoProcessor instance = new RoundUserLogoProcessor();

    private RoundUserLogoProcessor() {
    }

    public static RoundUserLogoProcessor getInstance() {
        return instance;
    }

    /**
     * Returns a new bitmap, so TnImageCache recycles the input. A null input, or a failure while
     * drawing, returns the input unchanged.
     */
    @Override
    public Bitmap processBitmap(Bitmap inputBp) {
        if (inputBp == null) {
            // The same as returning the input, without touching a null bitmap.
            return null;
        }
        try {
            // A 120 by 80 avatar gives a radius of 40.
            float radius = Math.min(inputBp.getWidth(), inputBp.getHeight()) / 2f;
            return BitmapUtil.getRoundedCornerBitmap(inputBp, radius);
        } catch (Throwable t) {
            // OutOfMemoryError included: the unrounded avatar is still usable.
            t.printStackTrace();
            return inputBp;
        }
    }
}
