/*
 * An ImageView that shows a placeholder resource and fills in a bitmap fetched from an IImageCache
 * by string id. setImageProvider records the placeholder and id. doLoad cancels the last request,
 * shows the placeholder, then either sets a bitmap the cache returns at once or waits for
 * onLoadImage. The cache is held only through a SoftReference. Callback results are posted to the
 * main looper and shown only if their id still matches lazyId, so a late result for an earlier id
 * is dropped.
 */
package com.zenvetix.ttx.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.fenvovel.ttx.data.image.IImageCache;

import java.lang.ref.SoftReference;

public class LazyImageView extends ImageView implements IImageCache.ImageLoadListener {
    private SoftReference<IImageCache> imagePrvider;
    private String lazyId;
    private int defaultId;

    public static final String TAG = "LazyImageView";

    public LazyImageView(Context context) {
        super(context);
    }

    public LazyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LazyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores values; nothing loads until doLoad. A field of 0 means no placeholder is set.
     */
    public void setImageProvider(int field, String fieldLazyId) {
        if (lazyId != null)
            Log.d(TAG, "change from " + lazyId + " to " + fieldLazyId);
        defaultId = field;
        lazyId = fieldLazyId;
    }

    /**
     * With a null cache the earlier request is still cancelled, but nothing new is loaded.
     */
    public void doLoad(IImageCache cache) {
        cancelLastLoad();

        if (cache != null) {
            imagePrvider = new SoftReference<IImageCache>(cache);
            if (lazyId != null && imagePrvider.get() != null) {
                Bitmap bp = imagePrvider.get().loadImageWithId(lazyId, this);
                // A null bitmap means the image will arrive later through onLoadImage.
                if (bp != null) {
                    BitmapDrawable draw = new BitmapDrawable(bp);
                    setImageDrawable(draw);
                }
            } else {
                Log.e(TAG, "image provider is null");
            }
        }
    }

    /**
     * Cancels using the lazyId held at the time of the call, then resets to the placeholder when
     * one is set.
     */
    public void cancelLastLoad() {
        if (imagePrvider != null && imagePrvider.get() != null) {
            imagePrvider.get().cancelLoadingImage(this, lazyId);
        }
        if (defaultId != 0) {
            setImageResource(defaultId);
        }
    }

    @Override
    public void onFailLoadImage(String imageId) {
        Log.d(TAG, "fail load." + lazyId);
    }

    @Override
    public void onLoadImage(final String id, final Bitmap drawable) {
        Log.d(TAG, "you give me right image ? " + (id.equals(lazyId)) + ", " + id + "," + lazyId);
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Recheck on the main thread, since lazyId may have changed between the callback
                // and the post.
                if (id != null && id.equals(lazyId)) {
                    setImageDrawable(new BitmapDrawable(drawable));
                }
            }
        });
    }
}
