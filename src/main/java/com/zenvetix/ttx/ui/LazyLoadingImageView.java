/*
 * Shows an image whose bitmap comes from the shared ImageManager cache, keyed by a URL string. The
 * URL is either built from baseUrl, an image id and a size or preset type, or built as a "local-"
 * key for a file in app storage. Each setter resets the got flags, stores the key and shows a
 * cached bitmap at once. Otherwise a remote key is registered with ImageManager while the view is
 * attached and visible, and a local key is loaded by a background task. Results come back through
 * setLoadingResult, which caches them and notifies the ImageGotListener.
 */
package com.zenvetix.ttx.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenvetix.ttx.app.CommonAsyncTask;
import com.zenvetix.ttx.util.BitmapUtil;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.LocalImageFileHelper;

import java.io.File;

public class LazyLoadingImageView extends ImageView {
	/**
	 * These three arrays are indexed by the TYPE_ constants below and give the width, height and
	 * clip segments of a preset-type URL, so a new type needs an entry in all three.
	 */
	static int[] IMAGE_WIDTH = { 36, 65, 53, 230, 65, 94, 120, 300, 500, 60 };
	static int[] IMAGE_HEIGHT = { 36, 65, 53, 230, 65, 94, 120, 100, 500, 60 };
	static boolean[] IMAGE_CLIP_FLAG = { false, false, false, false, true,
			false, false, true, false, true };

	static float scaleFactor;

	public static int TYPE_USER_ICON = 0;
	public static int TYPE_COUPON_LOGO = 1;
	public static int TYPE_COUPON = 2;
	public static int TYPE_POI_LARGE = 3;
	public static int TYPE_POI_SMALL = 4;
	public static int TYPE_USER_ICON_BIG = 5;
	public static int TYPE_SQUARE = 6;
	public static int TYPE_FEED_IMAGE = 7;
	public static int TYPE_COUPON_LARGE_IMAGE = 8;
	public static int TYPE_MOMENT_PHOTO_SMALL = 9;

	private String url;
	private String imageId;
	/**
	 * -1 means no preset type; setImageLocal resets it so that the round-icon step in
	 * setLoadingResult does not apply to local images.
	 */
	private int type = -1;

	/**
	 * isImageGot becomes true once a bitmap was shown from cache or a load finished; register and
	 * unregister act only while it is false.
	 */
	boolean isImageGot;
	boolean isImageGotSuccess;

	static String baseUrl;

	private boolean isLocal;

	private boolean isShowGrayScaleImage;

	public LazyLoadingImageView(Context context) {
		super(context);
	}

	public LazyLoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyLoadingImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private ImageGotListener imageGotListener;

	public void setImageGotListener(ImageGotListener imageGotListener) {
		this.imageGotListener = imageGotListener;
	}

	public boolean isImageGot() {
		return isImageGot;
	}

	/**
	 * Uses the given string directly as the cache key and leaves imageId and isLocal unchanged; on
	 * a cache miss nothing loads until register runs on attach or visibility change.
	 */
	public void setUrl(String url) {
		isImageGot = false;
		isImageGotSuccess = false;
		this.url = url;
		Bitmap bitmap = ImageManager.getInstance().getBitmap(url);
		if (bitmap != null) {
			imageGot(true);
			setImageBitmap(bitmap);
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isImageGotSuccess() {
		return isImageGotSuccess;
	}

	/**
	 * Marks loading as finished and passes the current imageId to the listener, so a caller that
	 * reused the view sees the id that is bound now.
	 */
	private void imageGot(boolean isSuccess) {
		isImageGot = true;
		isImageGotSuccess = isSuccess;
		if (imageGotListener != null) {
			imageGotListener.imageGot(isSuccess, imageId);
		}
	}

	/**
	 * A null id only clears url, which makes register and unregister do nothing and leaves the
	 * previous drawable on screen.
	 */
	public void setImage(int type, String imageId) {
		isImageGot = false;
		isImageGotSuccess = false;
		isLocal = false;
		if (imageId == null) {
			url = null;
		} else {
			this.type = type;
			this.imageId = imageId;
			url = createImageUrl(type, imageId);
			Bitmap bitmap = ImageManager.getInstance().getBitmap(url);
			if (bitmap != null) {
				imageGot(true);
				setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Example: type TYPE_POI_SMALL (4) and id "a1" give baseUrl + "/usr-a1/65/65/1", because
	 * IMAGE_CLIP_FLAG[4] is true; TYPE_COUPON (2) gives "/usr-a1/53/53" with no suffix.
	 */
	public static String createImageUrl(int type, String imageId) {
		StringBuffer sb = new StringBuffer();
		sb.append(baseUrl).append("/usr-").append(imageId)
				.append("/").append(IMAGE_WIDTH[type]).append("/")
				.append(IMAGE_HEIGHT[type]);
		if (IMAGE_CLIP_FLAG[type]) {
			sb.append("/1");
		}
		return sb.toString();
	}

	/**
	 * The grayscale conversion happens at display time, so the cache keeps the colour bitmap; if
	 * the conversion throws, the colour bitmap is shown instead.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		if (isShowGrayScaleImage) {
			try {
				bitmap = BitmapUtil.getGrayScaleBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.setImageBitmap(bitmap);
	}

	public void setImage(String imageId) {
		isImageGot = false;
		isImageGotSuccess = false;
		isLocal = false;
		if (imageId == null) {
			url = null;
		} else {
			this.imageId = imageId;
			url = createImageUrl(imageId);
			Bitmap bitmap = ImageManager.getInstance().getBitmap(url);
			if (bitmap != null) {
				imageGot(true);
				setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Builds the key with no size segments, so it never matches an entry cached under a sized key
	 * for the same id.
	 */
	public static String createImageUrl(String imageId) {
		StringBuffer sb = new StringBuffer();
		sb.append(baseUrl).append("/usr-").append(imageId);
		return sb.toString();
	}

	public void setImageLocal(String imageId) {
		setImageLocal(imageId, 0, 0, false);
	}

	/**
	 * The key looks like "local-<id>/<w>/<h>" plus "/1" when clipped, so it never collides with
	 * remote keys, and a 0/0 size means the full file is loaded.
	 */
	public void setImageLocal(String imageId, int width, int height,
			boolean isCentralClipped) {
		isImageGot = false;
		isImageGotSuccess = false;
		isLocal = true;
		this.imageId = imageId;
		type = -1;

		StringBuffer sb = new StringBuffer();
		sb.append("local-").append(imageId).append("/").append(width)
				.append("/").append(height);
		if (isCentralClipped) {
			sb.append("/1");
		}
		url = sb.toString();

		Bitmap bitmap = ImageManager.getInstance().getBitmap(url);
		if (bitmap != null) {
			imageGot(true);
			setImageBitmap(bitmap);
		} else {
			// Local keys are never registered with ImageManager, because register skips them when
			// isLocal is true, so this task is the only loader.
			LoadLocalImageAsyncTask task = new LoadLocalImageAsyncTask(imageId,
					width, height, isCentralClipped, url);
			task.executeTask();
		}
	}

	/**
	 * Same key format as createImageUrl(int, String), but with a caller-chosen size instead of a
	 * preset type.
	 */
	public void setImageRemote(String imageId, int width, int height,
			boolean isCentralClipped) {
		isImageGot = false;
		isImageGotSuccess = false;
		isLocal = false;
		if (imageId == null) {
			url = null;
		} else {
			this.imageId = imageId;
			StringBuffer sb = new StringBuffer();
			sb.append(baseUrl).append("/usr-").append(imageId)
					.append("/").append(width).append("/").append(height);
			if (isCentralClipped) {
				sb.append("/1");
			}
			url = sb.toString();
			Bitmap bitmap = ImageManager.getInstance().getBitmap(url);
			if (bitmap != null) {
				imageGot(true);
				setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Shows a cached lower-size preview while the full image is pending; isImageGot stays false,
	 * so the full URL is still registered. The preview key omits the "/1" clip suffix, so it
	 * matches only an entry cached without it.
	 */
	public void setImage(int type_preview, int type, String imageId) {
		setImage(type, imageId);
		if (isImageGot == false) {
			String tmpUrl;
			tmpUrl = baseUrl + "/usr-" + imageId
					+ "/" + IMAGE_WIDTH[type_preview] + "/"
					+ IMAGE_HEIGHT[type_preview];
			Bitmap bitmap = ImageManager.getInstance().getBitmap(tmpUrl);
			if (bitmap != null) {
				setImageBitmap(bitmap);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		register();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		unregister();
		super.onDetachedFromWindow();
	}

	/**
	 * Registering only while visible keeps hidden views from waiting on downloads; any other
	 * visibility unregisters.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		switch (visibility) {
		case VISIBLE:
			register();
			break;
		default:
			unregister();
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	public void register() {
		if (!isImageGot && url != null && !isLocal) {
			ImageManager.getInstance().register(url, this);
		}
	}

	private void unregister() {
		if (!isImageGot && url != null) {
			ImageManager.getInstance().unregister(url, this);
		}
	}

	/**
	 * oldUrl is the key the load was started for. If the view was rebound meanwhile, the delivered
	 * bitmap is dropped, the new key is looked up in cache, and on a miss it is re-registered.
	 */
	void setLoadingResult(Bitmap bitmap, String oldUrl) {
		if (!oldUrl.equals(url)) {
			bitmap = ImageManager.getInstance().getBitmap(url);
			if (bitmap != null) {
				imageGot(true);
				setImageBitmap(bitmap);
			} else {
				isImageGot = false;
				isImageGotSuccess = false;
				register();
			}
		} else {
			if (bitmap != null) {
				// 下载头像图片时，截取为圆形之后接着才进行setBitmap。
				if (type == TYPE_USER_ICON || type == TYPE_USER_ICON_BIG) {
					bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap,
							bitmap.getWidth() / 2);
				}
				setImageBitmap(bitmap);
				// The cache stores the rounded bitmap, so later cache hits for user icons are
				// already round.
				ImageManager.getInstance().putBitmap(oldUrl, bitmap);
				imageGot(true);
			} else {
				imageGot(false);
			}
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		onClickListener = l;
	}

	private OnClickListener onClickListener;

	/**
	 * On ACTION_UP with a click listener set, the click is fired here and true is returned; every
	 * other event goes to the ImageView handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean suc = true;
		if (event.getAction() == MotionEvent.ACTION_UP && onClickListener != null) {
			onClickListener.onClick(this);
		} else {
			suc = super.onTouchEvent(event);
		}
		return suc;
	}

	/**
	 * Redraws from cache after the flag changes, because the grayscale conversion is applied only
	 * inside setImageBitmap.
	 */
	public void setShowGrayScaleImage(boolean isShowGrayScaleImage) {
		this.isShowGrayScaleImage = isShowGrayScaleImage;
		if (isImageGot) {
			Bitmap bitmap = ImageManager.getInstance().getBitmap(url);
			if (bitmap != null) {
				setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Loads a local file off the UI thread and hands the bitmap to setLoadingResult together with
	 * the key it was started for.
	 */
	private class LoadLocalImageAsyncTask extends CommonAsyncTask<Void, Void, Void> {

		String imageId;

		int width;

		int height;

		boolean isCentralClipped;

		Bitmap bitmap;

		String url;

		LoadLocalImageAsyncTask(String imageId, int width, int height,
				boolean isCentralClipped, String url) {
			this.imageId = imageId;
			this.width = width;
			this.height = height;
			this.isCentralClipped = isCentralClipped;
			this.url = url;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Scales by the larger ratio so the result covers the target, then crops. Example: a
			// 200x400 source with a 100x100 target gives wScale 0.5 and hScale 0.25, which scales
			// to 100x200 and crops to 100x100.
			if (isCentralClipped) {
				Bitmap srcBitmap = LocalImageFileHelper.loadBitmap(
						getContext(), imageId);
				int srcBitmapWidth = srcBitmap.getWidth();
				int srcBitmapHeight = srcBitmap.getHeight();

				// A zero-sized source leaves bitmap null, which setLoadingResult reports as a
				// failed load.
				if (srcBitmapWidth != 0 && srcBitmapHeight != 0) {
					if (width == srcBitmapWidth && height == srcBitmapHeight) {
						bitmap = srcBitmap;
					} else {
						float wScale = (float) width / srcBitmapWidth;
						float hScale = (float) height / srcBitmapHeight;
						Bitmap scaleBitmap;
						if (Math.max(wScale, hScale) == 1) {
							scaleBitmap = srcBitmap;
						} else {
							int scaleBitmapWidth;
							int scaleBitmaoHeight;
							if (wScale > hScale) {
								scaleBitmapWidth = width;
								scaleBitmaoHeight = (int) Math
										.ceil(srcBitmapHeight * wScale);
							} else {
								scaleBitmapWidth = (int) Math
										.ceil(srcBitmapWidth * hScale);
								scaleBitmaoHeight = height;
							}
							scaleBitmap = Bitmap.createScaledBitmap(srcBitmap,
									scaleBitmapWidth, scaleBitmaoHeight, false);
							srcBitmap.recycle();
						}
						bitmap = BitmapUtil.ImageCrop(scaleBitmap, width,
								height);
						// Recycles the intermediate bitmap only when the crop returned a different
						// object, so the displayed bitmap is never recycled.
						if (bitmap != scaleBitmap) {
							scaleBitmap.recycle();
						}
					}
				}
			} else {
				String filePath = LocalImageFileHelper
						.getImagesDirPath(getContext())
						+ File.separator
						+ imageId;
				// The larger of the two target sides is passed to loadScaledBitmap; a 0 in either
				// side loads the file at full size.
				if (width > 0 && height > 0) {
					bitmap = FileHelper.loadScaledBitmap(filePath,
							Math.max(width, height));
				} else {
					bitmap = LocalImageFileHelper.loadBitmap(getContext(),
							imageId);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setLoadingResult(bitmap, url);
			bitmap = null;
		}
	}

	public interface ImageGotListener {
		void imageGot(boolean isSuccess, String imageId);
	}
}
