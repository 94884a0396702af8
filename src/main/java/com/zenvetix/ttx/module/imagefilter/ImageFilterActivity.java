/*
 * Lets the user preview filter effects on an image whose path arrives in an intent extra, then
 * returns the filtered image to the caller. On creation, a background task copies the source into
 * the local images directory, scaled and rotated upright, and its callback builds one button per
 * EFFECTS row and selects the first. Selecting a button stores the effect key and either reloads
 * the stored copy or runs the PGImageSDK render action on it; both paths end in
 * onApplyEffectFinished, which swaps the displayed bitmap on the UI thread. The SDK instance
 * exists only between onResume and onPause, and confirming overwrites the stored copy with the
 * displayed bitmap.
 */
package com.zenvetix.ttx.module.imagefilter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.CommonAsyncTask;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.moment.TTXLocalMomentImage;
import com.zenvetix.ttx.util.BitmapUtil;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.LocalImageFileHelper;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import us.pinguo.androidsdk.PGGLSurfaceView;
import us.pinguo.androidsdk.PGImageSDK;

public class ImageFilterActivity extends CommonActivity {

	/**
	 * effect, nameStringId, iconResourceId
	 */
	private static final Object[][] EFFECTS = {
			{ "Effect_Normal", R.string.effect_normal, R.drawable.effect_normal },
			{ "Effect=C360_Skin_Sunshine", R.string.effect_skin_sunshine, R.drawable.effect_cartoonex_color },
			{ "Effect=C360_LightColor_ColorBlue", R.string.effect_lightcolor_colorblue,
					R.drawable.effect_lightcolor_colorblue },
			{ "Effect=C360_LOMO_Greenish", R.string.effect_lomo_greenish, R.drawable.effect_lomo_greenish },
			{ "Effect=C360_LOMO_Leaf", R.string.effect_lomo_leaf, R.drawable.effect_lomo_leaf },
			{ "Effect=C360_Enhance_Vivid", R.string.effect_enhance_vivid, R.drawable.effect_enhance_vivid },
			{ "Effect=C360_Retro_Hazy", R.string.effect_retro_hazy, R.drawable.effect_retro_hazy },
			{ "Effect=C360_HDR_Soft", R.string.effect_hdr_soft, R.drawable.effect_hdr_soft },
			{ "Effect=C360_Colorful_Gold", R.string.effect_colorful_gold, R.drawable.effect_colorful_gold },
			{ "Effect=C360_Old_BackTo1839", R.string.effect_old_backto1839, R.drawable.effect_old_backto1839 },
			{ "Effect=C360_Dream_Stand", R.string.effect_dream_stand, R.drawable.effect_dream_stand } };

	private TTXLocalMomentImage localImage;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectEffectView(v);
		}
	};

	/**
	 * Always renders from the stored file via getImagePath, using the effect field rather than an
	 * argument, so applyEffect must set that field first. If any SDK call returns false, the
	 * buffer is null or an exception is thrown, nothing is delivered and the current image stays
	 * on screen.
	 */
	private PGImageSDK.PGSDKRenderAction action = new PGImageSDK.PGSDKRenderAction() {
		@Override
		public void renderAction() {
			try {
				PGImageSDK sdk = PGImageSDK.getCurrentInstance();
				sdk.ra_setRenderType(PGImageSDK.EM_MAKE_TYPE.RENDER_NORMAL);
				if (sdk.ra_setImageFromPath(0, getImagePath())) {
					if (effect.contains("C360_Old_BackTo1839")) {
						AssetManager am = getAssets();
						// For this one effect, the pixels of a bundled asset image are handed to
						// the SDK as an extra input before the effect is set.
						BufferedInputStream in = new BufferedInputStream(am.open("image_filter_old.png", 3));
						Bitmap myBmp = BitmapFactory.decodeStream(in);
						// One int per pixel, so a 640x480 asset needs 307200 entries.
						int[] pixels = new int[myBmp.getWidth() * myBmp.getHeight()];
						myBmp.getPixels(pixels, 0, myBmp.getWidth(), 0, 0, myBmp.getWidth(), myBmp.getHeight());
						sdk.ra_setImageFromRGBA(8, pixels, myBmp.getWidth(), myBmp.getHeight());
					}
					String effectName = effect;
					if (sdk.ra_setEffect(effectName)) {
						if (sdk.ra_make()) {
							PGImageSDK.PGColorBuffer buffer = sdk.ra_getMakedImage2Buffer();
							if (null != buffer) {
								int imageWidth = buffer.getImageWidth();
								int imageHeight = buffer.getImageHeight();
								Bitmap resultBitmap = Bitmap.createBitmap(buffer.getColorBuffer(), imageWidth,
										imageHeight, Bitmap.Config.ARGB_8888);
								onApplyEffectFinished(resultBitmap);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The bitmap currently shown; rotation and confirm both work on it, and it is replaced on
	 * every applied effect.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_filter);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The SDK is created on every resume and destroyed in onPause, so getCurrentInstance in
		// applyEffect depends on the activity being between the two.
		String key = "YOUR_PGIMAGESDK_KEY";

		PGGLSurfaceView pgGlSurfaceView = (PGGLSurfaceView) findViewById(R.id.effect_surface_view);
		// The surface view is handed to the SDK only when SDK_INT is 8 or lower; above that, null
		// is passed.
		if (Build.VERSION.SDK_INT > 8) {
			PGImageSDK.createInstance(this, key, null);
		} else {
			PGImageSDK.createInstance(this, key, pgGlSurfaceView);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		((PGGLSurfaceView) findViewById(R.id.effect_surface_view)).onPause();
		PGImageSDK.destoryInstance();
	}

	private void init() {
		String imagePath = getIntent().getStringExtra("extra.input.file.path");
		// A random UUID name gives each session its own file, which confirm later overwrites in
		// place.
		String fileName = UUID.randomUUID().toString() + ".jpg";
		storeImageToMomentCache(imagePath, fileName, new ILocalImageStoreCallback() {
			@Override
			public void onResult(TTXLocalMomentImage image) {
				if (image != null) {
					try {
						localImage = image;
						LinearLayout layout = (LinearLayout) findViewById(R.id.effect_button_container);
						layout.removeAllViews();
						int i = 0;
						for (Object[] effect : EFFECTS) {
							View view = genEffectButton((String) effect[0], (Integer) effect[1], (Integer) effect[2]);
							layout.addView(view);
							// Selecting the first button, Effect_Normal, shows the unfiltered copy
							// at once and initialises lastSelectView.
							if (i == 0) {
								selectEffectView(view);
							}
							i++;
						}
						((HorizontalScrollView) findViewById(R.id.scrollview)).scrollTo(0, 0);
						findViewById(R.id.apply_button).setSelected(true);
						findViewById(R.id.effect_scrollview_container).setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setResult(RESULT_CANCELED);
								finish();
							}
						});
					}
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});
	}

	/**
	 * Callers may be on the render thread, so the swap is posted to the UI thread. The previous
	 * bitmap is recycled only after the ImageView has been given the new one.
	 */
	private void onApplyEffectFinished(final Bitmap bitmap) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmapRecycle = ImageFilterActivity.this.bitmap;
				ImageFilterActivity.this.bitmap = bitmap;
				((ImageView) findViewById(R.id.imageView)).setImageBitmap(bitmap);
				if (bitmapRecycle != null && !bitmapRecycle.isRecycled()) {
					bitmapRecycle.recycle();
				}
			}
		});
	}

	private View genEffectButton(String effect, int nameId, int imageId) {
		View view = getLayoutInflater().inflate(R.layout.image_filter_effect_button, null);
		// The tag carries the effect key that selectEffectView reads back when the button is
		// clicked.
		view.setTag(effect);
		TextView effectNameTextView = (TextView) view.findViewById(R.id.effect_name);
		effectNameTextView.setText(getString(nameId));
		ImageView effectIconImageView = (ImageView) view.findViewById(R.id.effect_icon);
		effectIconImageView.setImageResource(imageId);
		view.setOnClickListener(onClickListener);
		return view;
	}

	private View lastSelectView;

	/**
	 * Clears the highlight on the previous button, highlights this one and applies its effect.
	 * Clicking the already selected button renders its effect again.
	 */
	private void selectEffectView(View view) {
		if (lastSelectView != null) {
			lastSelectView.findViewById(R.id.image_border_foreground).setSelected(false);
			TextView lastEffectNameView = (TextView) lastSelectView.findViewById(R.id.effect_name);
			lastEffectNameView.setTextColor(getResources().getColor(R.color.filter_name_unfocused));
		}
		view.findViewById(R.id.image_border_foreground).setSelected(true);
		((TextView) view.findViewById(R.id.effect_name)).setTextColor(0xFFFFFFFF);
		lastSelectView = view;
		applyEffect((String) view.getTag());
	}

	private String effect;

	private void applyEffect(String effect) {
		// Kept in a field because the render action reads it later, possibly on another thread.
		this.effect = effect;
		if ("Effect_Normal".equals(effect)) {
			Bitmap bitmap = LocalImageFileHelper.loadBitmap(this, localImage.getImageId());
			onApplyEffectFinished(bitmap);
		} else {
			PGImageSDK.getCurrentInstance().renderAction(action, true);
		}
	}

	public void onCameraButtonClicked(View view) {
		// A custom result code distinct from RESULT_OK and RESULT_CANCELED, so the caller can tell
		// this exit apart.
		setResult(1000001);
		finish();
	}

	/**
	 * Rotates the displayed bitmap by 90 degrees. Choosing another effect renders from the stored
	 * file again, so the rotation does not carry over.
	 */
	public void onRotateButtonClicked(View view) {
		Bitmap newBitmap = BitmapUtil.rorateBitmap(bitmap, 90);
		onApplyEffectFinished(newBitmap);
	}

	/**
	 * Toggles the effect panel, keeping the button's selected state equal to the panel's
	 * visibility and animating in the matching direction.
	 */
	public void onFilterEffectButtonClicked(View view) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.effect_scrollview_container);
		if (layout.getVisibility() == View.VISIBLE) {
			view.setSelected(false);
			layout.setVisibility(View.GONE);
			layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.up_to_down));
		} else {
			view.setSelected(true);
			layout.setVisibility(View.VISIBLE);
			layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_to_up));
		}
	}

	public void onConfirmButtonClicked(View view) {
		// Writes the displayed bitmap over the stored copy under the same image id, so the
		// returned JSON record refers to the filtered file.
		LocalImageFileHelper.store(this, localImage.getImageId(), bitmap);
		Intent intent = new Intent();
		intent.putExtra("extra.local.filter.image",
				JsonSerializer.getInstance().toJson(localImage));
		setResult(RESULT_OK, intent);
		finish();
		bitmap = null;
	}

	/**
	 * The positive button opens the download page with an ACTION_VIEW intent.
	 */
	public void onCamera360LogoClicked(View view) {
		new AlertDialog.Builder(this).setTitle(R.string.download_c360).setMessage(R.string.c360_introduction)
				.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setData(Uri.parse("http://www.camera360.com/download.php?os=android&v=sdk"));
						startActivity(intent);
					}
				}).show();
	}

	/**
	 * Runs the copy off the UI thread, shows a loading indicator until onPostExecute, then passes
	 * the image record, or null, to the callback.
	 */
	private void storeImageToMomentCache(final String srcPath, final String name, final ILocalImageStoreCallback callBack) {
		CommonAsyncTask<Void, Void, TTXLocalMomentImage> fitTask = new CommonAsyncTask<Void, Void, TTXLocalMomentImage>() {
			@Override
			protected void onPreExecute() {
				showLoading("", false);
			}

			@Override
			protected TTXLocalMomentImage doInBackground(Void... params) {
				try {
					ExifInterface imageExif = new ExifInterface(srcPath);
					// A missing tag defaults to 1, which falls into the default branch and gives 0
					// degrees; only the three rotate values change the degree.
					int orientation = imageExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
					float degree = 0;
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					default:
						break;
					}
					Display display = getWindowManager().getDefaultDisplay();
					// The longer screen side is the size hint, so a 1080x1920 display gives 1920.
					int maxSizeHint = Math.max(display.getWidth(), display.getHeight());
					int[] size = new int[2];

					String imageDirPath = LocalImageFileHelper.getImagesDirPath(ImageFilterActivity.this);

					String imagePath = imageDirPath + File.separator + name;

					// Writes the scaled, rotated copy and fills size with its width and height,
					// which become the record's dimensions.
					boolean success = FileHelper.scaleBitmapFile(srcPath, imagePath, maxSizeHint, degree, size);
					if (success) {
						TTXLocalMomentImage image = new TTXLocalMomentImage();
						image.setImageId(name);
						image.setWidth(size[0]);
						image.setHeight(size[1]);
						return image;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached when scaling fails or the EXIF read throws, so init ends the activity as
				// cancelled.
				return null;
			}

			@Override
			protected void onPostExecute(TTXLocalMomentImage result) {
				dismissLoading();
				if (callBack != null) {
					callBack.onResult(result);
				}
			}
		};
		fitTask.executeTask();
	}

	/**
	 * Receives the stored image record, or null when the copy failed.
	 */
	interface ILocalImageStoreCallback {

		void onResult(TTXLocalMomentImage image);

	}

	/**
	 * Returns null until the background copy has set localImage.
	 */
	private String getImagePath() {
		return localImage != null ? LocalImageFileHelper.getImagesDirPath(this) + File.separator
				+ localImage.getImageId() : null;
	}
}
