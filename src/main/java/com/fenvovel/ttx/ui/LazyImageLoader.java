/*
 * Shows a default drawable in an ImageView, then swaps in a bitmap fetched by id from an
 * IImageCache. startLoading first calls cancelLastLoad, which cancels any pending cache load and
 * queues a reset to the default image. It then asks the cache for the bitmap: a bitmap returned at
 * once is queued directly, and otherwise the cache reports later through onLoadImage. Every view
 * change goes as a message to UIHandler on the main looper, so callers on other threads never
 * touch the view directly, and the reset is applied before any image queued after it.
 */
package com.fenvovel.ttx.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.fenvovel.ttx.data.image.IImageCache;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class LazyImageLoader implements IImageCache.ImageLoadListener {

    /**
     * Held weakly so a pending load does not keep a discarded view alive, and messages that arrive
     * after the view is collected are dropped.
     */
    private WeakReference<ImageView> imgRef;
    private Handler uiHandler;

    private static final int MSG_TYPE_TO_DEFAULT = 1;
    private static final int MSG_TYPE_TO_LAZY_IMAGE = MSG_TYPE_TO_DEFAULT + 1;

    public static final String TAG = "LazyImageLoader";
    private String lazyImgId;
    private int drawableId;
	/**
	 * Kept so that cancelLastLoad can cancel the previous request against the same cache.
	 */
	private SoftReference<IImageCache> imageProvider;

    /**
     * this used to set the image from file which is accessed lazy.
     * 
     * @param view the view to present the image.
     * @param defaultDrawable the drawable resource shown until the image is loaded.
     * @param lazyImgId the lazy loaded image pid.
     */
    public LazyImageLoader(ImageView view, int defaultDrawable,
            String lazyImgId) {
        imgRef = new WeakReference<ImageView>(view);
        uiHandler = new UIHandler(view.getContext().getMainLooper());
        drawableId = defaultDrawable;
        this.lazyImgId = lazyImgId;
    }

    public void startLoading(IImageCache imageProvider) {
        cancelLastLoad();
        if (imageProvider != null) {
            this.imageProvider = new SoftReference<IImageCache>(imageProvider);
            if (lazyImgId != null && this.imageProvider.get() != null) {
                Bitmap bp = this.imageProvider.get().loadImageWithId(lazyImgId,
                        this);
                if (bp != null) {
                    BitmapDrawable draw = new BitmapDrawable(bp);
                    Message msg = uiHandler.obtainMessage(MSG_TYPE_TO_LAZY_IMAGE,
                            draw);
                    uiHandler.sendMessage(msg);
                }

            } else {
                // Also reached when lazyImgId is null, which leaves the default image shown.
                Log.e(TAG, "image provider is null");
            }
        }
    }

    public void cancelLastLoad() {
        if (imageProvider != null && imageProvider.get() != null) {
            imageProvider.get().cancelLoadingImage(this, lazyImgId);
        }
        // Posted even when there was no earlier load, so each startLoading call shows the default
        // image first.
        Message msg = uiHandler.obtainMessage(MSG_TYPE_TO_DEFAULT, null);
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onFailLoadImage(String id) {
        Log.d(TAG, "fail load." + lazyImgId);
    }

    @Override
    public void onLoadImage(String id, Bitmap bitmap) {
        BitmapDrawable draw = new BitmapDrawable(bitmap);
        Message msg = uiHandler.obtainMessage(MSG_TYPE_TO_LAZY_IMAGE, draw);
        uiHandler.sendMessage(msg);
    }

    class UIHandler extends Handler {

        UIHandler(Looper myLooper) {
            super(myLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Read again for each message because the view may have been collected between posting
            // and handling.
            ImageView imageComp = imgRef.get();
            if (imageComp != null) {
                switch (msg.what) {
                case MSG_TYPE_TO_DEFAULT:
                    imageComp.setImageResource(drawableId);
                    Log.d(TAG, "set image to default" + LazyImageLoader.this.hashCode());
                    break;
                case MSG_TYPE_TO_LAZY_IMAGE:
                    imageComp.setImageDrawable((Drawable) msg.obj);
                    Log.d(TAG, "set the image from cache." + LazyImageLoader.this.hashCode());
                    break;
                }
            }
        }
    }
}
