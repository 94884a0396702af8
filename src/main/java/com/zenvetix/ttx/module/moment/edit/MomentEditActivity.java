/*
 * Composes a moment from trimmed text, up to four local images, an optional place and two sync
 * flags, then hands the finished TTXLocalMoment to TTXMomentsManager. Camera and picker results
 * come back through onActivityResult. Each image is rotated by its EXIF tag and scaled on a
 * background executor into the images directory, then posted back on the UI thread to fill a
 * thumbnail slot. The images list, anchorPoi and localMoment are shared state that publish reads
 * at the end. After every text or image change the publish button is recomputed, so it is enabled
 * only while there is text or at least one image.
 */
package com.zenvetix.ttx.module.moment.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.SingleThreadPoolExecutor;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.moment.TTXLocalMoment;
import com.zenvetix.ttx.module.moment.TTXLocalMomentContent;
import com.zenvetix.ttx.module.moment.TTXLocalMomentImage;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.EditProfileFlowUtil;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.LocalImageFileHelper;
import com.zenvetix.ttx.util.PhotoUtil;
import com.zenvetix.ttx.util.SharePreferenceUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.config.TNAppStoragePathConfig;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class MomentEditActivity extends CommonActivity {

	/**
	 * Created by the first image update and null until then. Null and empty both mean no images.
	 * publish passes this same list into localMoment.
	 */
	ArrayList<TTXLocalMomentImage> images;
	/**
	 * Set once the place hint has been shown, or once a place is known or being picked, so that
	 * the first added image does not show the hint.
	 */
	boolean isPoiToastShown;
	/**
	 * Place from the launching intent or from the selector, with null meaning none.
	 * updateAnchorAddress shows it and publish copies its bean into the moment.
	 */
	Poi anchorPoi;
	/**
	 * True only when the intent carried a readable place. publish then opens that place's feed
	 * instead of the moments list.
	 */
	boolean hasPoiAtBegin;

	/**
	 * Built in onCreate. The sync flags change as they are toggled, and content, images and place
	 * are filled in by publish.
	 */
	TTXLocalMoment localMoment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isAddEditProfileDialog = true;
		isPoiToastShown = false;
		setContentView(R.layout.moment_edit);
		ViewUtil.setScreenTitle(this, R.string.moment_edit_title);

		// Null on every fresh instance, so this creates the moment that later steps fill in.
		if (localMoment == null) {
			localMoment = new TTXLocalMoment();
		}

		// The sync flags start from the stored preferences, so the last choice carries over. Model
		// and view selection must agree, because the click handlers flip the view and copy its
		// state back.
		boolean isSyncToSina = SharePreferenceUtil
				.getSinaShareStatus(MomentEditActivity.this);

		localMoment.setSyncToSina(isSyncToSina);
		findViewById(R.id.moment_edit_sync_to_sina).setSelected(isSyncToSina);

		boolean isSyncToTencent = SharePreferenceUtil
				.getTencentShareStatus(MomentEditActivity.this);

		localMoment.setSyncToTencent(isSyncToTencent);
		findViewById(R.id.moment_edit_sync_to_tencent).setSelected(
				isSyncToTencent);

		// A moment that already holds a place needs no place hint.
		if (localMoment.getPoi() != null) {
			isPoiToastShown = true;
		}

		// Starts disabled. The watcher below and the image updates enable it once there is
		// content.
		findViewById(R.id.moment_edit_publish).setEnabled(false);
		EditText editText = (EditText) findViewById(R.id.moment_edit_content);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text is trimmed before the check, so reducing the field to spaces with no images
				// disables publish again.
				hideToastView();
				resetPublishButtonEnableStatus();
			}
		});

		// Runs after setContentView because it writes to the place label and the insert button.
		initAnchorPoi();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		switch (requestCode) {
		// The camera writes to PhotoUtil's temp file. That file is copied into the cache under a
		// fresh UUID name so that each image gets its own file.
		case CommonActivityRequestCode.IMAGE_CAPTURE: {
			if (resultCode == RESULT_OK) {
				String tempPhotoFileName = UUID.randomUUID().toString()
						+ ".jpg";
				storeImageToMomentCache(PhotoUtil.getPhotoTempFile()
						.getAbsolutePath(), tempPhotoFileName,
						new ILocalImageStoreCallback() {

							@Override
							public void onResult(TTXLocalMomentImage tempImage) {
								if (tempImage != null) {
									updateMomentImages(tempImage);
								}
							}
						});
			}
		}
			break;
		// The picker returns a Uri. It is turned into a file path because ExifInterface and the
		// scaler in storeImageToMomentCache take paths.
		case CommonActivityRequestCode.PICK_PICTURE: {
			if (resultCode == RESULT_OK) {
				Uri momentEditImageUri = data.getData();
				String momentEditImagePath = FileHelper.parseUriToPath(
						MomentEditActivity.this, momentEditImageUri);
				String tempPhotoFileName = UUID.randomUUID().toString()
						+ ".jpg";
				storeImageToMomentCache(momentEditImagePath,
						tempPhotoFileName, new ILocalImageStoreCallback() {

							@Override
							public void onResult(TTXLocalMomentImage tempImage) {
								if (tempImage != null) {
									updateMomentImages(tempImage);
								}
							}

						});
			}
		}
			break;
		// The place comes back as JSON. A missing extra or a parse failure leaves poiSelect null,
		// which clears anchorPoi and resets the label to its prompt.
		case CommonActivityRequestCode.REQUEST_CODE_SELECT_POI: {
			if (resultCode == RESULT_OK) {
				Poi poiSelect = null;
				if (data != null) {
					String selectedPoiStr = data
							.getStringExtra("extra.common.poi");
					if (selectedPoiStr != null) {
						try {
							poiSelect = JsonSerializer.getInstance()
									.fromJsonString(selectedPoiStr, Poi.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				anchorPoi = poiSelect;
				updateAnchorAddress();
			}
		}
			break;
		// The preview returns the whole edited list, which replaces the current one instead of
		// being appended. Only data is checked, not resultCode.
		case CommonActivityRequestCode.REQUEST_CODE_MOMENT_IMAGE_PREVIEW: {
			if (data != null) {
				String imageListStr = data
						.getStringExtra("extra.local.moment.image.list");
				TTXLocalMomentImage[] tempImageList = JsonSerializer.getInstance()
						.fromJsonString(imageListStr, TTXLocalMomentImage[].class);

				updateMomentImages(tempImageList);
			}
		}
			break;
		// The bind screen reports which binding finished, and the matching toggle flips and is
		// saved as if it had been clicked while bound. The isSyncToSina check comes first, so if
		// both flags are set, only that toggle changes.
		case CommonActivityRequestCode.REQUEST_CODE_THIRD_PARTY_BIND: {
			Bundle bundle = data == null ? null : data.getExtras();

			if (bundle != null
					&& bundle
							.getBoolean("result.sina.binding.done",
									false)) {
				View v = findViewById(R.id.moment_edit_sync_to_sina);
				v.setSelected(!v.isSelected());
				localMoment.setSyncToSina(v.isSelected());
				SharePreferenceUtil.resetSinaShareStatus(this,
						localMoment.isSyncToSina());

			} else if (bundle != null
					&& bundle
							.getBoolean(
									"result.tcweibo.binding.done",
									false)) {

				View v = findViewById(R.id.moment_edit_sync_to_tencent);
				v.setSelected(!v.isSelected());
				localMoment.setSyncToTencent(v.isSelected());
				SharePreferenceUtil.resetTencentShareStatus(this,
						localMoment.isSyncToTencent());

			}
		}
		}

		// Passed on after every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the "anchorPoi" extra. A valid place becomes fixed: its name is shown, the insert
	 * button is disabled, the hint is suppressed and hasPoiAtBegin is set. An empty or unparsable
	 * string leaves no place.
	 */
	private void initAnchorPoi() {
		String momentAnchorPoiStr = getIntent().getStringExtra("anchorPoi");
		if (momentAnchorPoiStr != null && momentAnchorPoiStr.length() > 0) {
			try {
				Poi achorPoi = JsonSerializer.getInstance().fromJsonString(
						momentAnchorPoiStr, Poi.class);
				if (achorPoi != null) {
					isPoiToastShown = true;
					hasPoiAtBegin = true;
					anchorPoi = achorPoi;
					updateAnchorAddress();
					findViewById(R.id.insert_poi_button).setEnabled(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs through runOnUiThread, so a caller on any thread can use it. Any earlier loadingDialog
	 * is dismissed first, so only one is up at a time. The text view is filled and shown only for
	 * a non-empty message, and any Throwable is printed instead of propagating.
	 */
	@Override
	public void showLoading(final String msgMessage, final boolean isCancelable) {
		runOnUiThread(new Runnable() {
			public void run() {
				dismissLoading();
				try {
					loadingDialog = new Dialog(MomentEditActivity.this,
							R.style.full_height_dialog);
					loadingDialog.setContentView(R.layout.loading_progress);
					TextView loadingTextHolder = (TextView) loadingDialog
							.findViewById(R.id.loading_text);
					if (msgMessage != null && msgMessage.length() > 0) {
						loadingTextHolder.setText(msgMessage);
						loadingTextHolder.setVisibility(View.VISIBLE);
					}
					loadingDialog.setCancelable(isCancelable);
					loadingDialog.show();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows the place name, or the default prompt when anchorPoi is null.
	 */
	private void updateAnchorAddress() {
		TextView poiText = (TextView) findViewById(R.id.moment_edit_insert_poi);

		if (anchorPoi != null) {
			poiText.setText(anchorPoi.getPoiBean().getName());
		} else {
			poiText.setText(R.string.moment_edit_insert_poi);
		}
	}

	/**
	 * Called from every user action and text change, so a hint disappears as soon as the user does
	 * anything.
	 */
	private void hideToastView() {
		findViewById(R.id.moment_edit_camera_toast).setVisibility(View.GONE);
		findViewById(R.id.moment_edit_poi_toast).setVisibility(View.GONE);
	}

	/**
	 * Appends one image and shows it in the first slot whose layout is GONE, checked from slot 1
	 * to slot 4. The first image creates the list and may show the place hint. For example, with
	 * slots 1 and 2 in use, a third image goes into slot 3 and the add view stays visible. A
	 * fourth brings the size to 4 and hides the add view.
	 */
	private void updateMomentImages(TTXLocalMomentImage tempImage) {
		if (images == null) {
			images = new ArrayList<TTXLocalMomentImage>();
			if (!isPoiToastShown) {
				isPoiToastShown = true;
				findViewById(R.id.moment_edit_poi_toast)
						.setVisibility(View.VISIBLE);
			}

		}

		images.add(tempImage);

		View addView = findViewById(R.id.moment_edit_image_add);
		if (images.size() >= 4) {
			addView.setVisibility(View.GONE);
		} else {
			addView.setVisibility(View.VISIBLE);
		}

		RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.moment_edit_image_layout1);
		RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.moment_edit_image_layout2);
		RelativeLayout layout3 = (RelativeLayout) findViewById(R.id.moment_edit_image_layout3);
		RelativeLayout layout4 = (RelativeLayout) findViewById(R.id.moment_edit_image_layout4);

		// the image goes into the first hidden slot
		RelativeLayout layout = null;
		LazyLoadingImageView imageView = null;
		if (layout1.getVisibility() == View.GONE) {
			layout = layout1;
			imageView = (LazyLoadingImageView) layout1
					.findViewById(R.id.moment_edit_image1);
		} else if (layout2.getVisibility() == View.GONE) {
			layout = layout2;
			imageView = (LazyLoadingImageView) layout2
					.findViewById(R.id.moment_edit_image2);
		} else if (layout3.getVisibility() == View.GONE) {
			layout = layout3;
			imageView = (LazyLoadingImageView) layout3
					.findViewById(R.id.moment_edit_image3);
		} else if (layout4.getVisibility() == View.GONE) {
			layout = layout4;
			imageView = (LazyLoadingImageView) layout4
					.findViewById(R.id.moment_edit_image4);
		}
		if (layout != null) {
			// Thumbnails are 70 dp square, converted to pixels for the screen density.
			int imageSize = ViewUtil.dipToPx(MomentEditActivity.this, 70);

			layout.setVisibility(View.VISIBLE);
			imageView.setImageLocal(tempImage.getImageId(), imageSize,
					imageSize, true);

			resetPublishButtonEnableStatus();
		}
	}

	/**
	 * Replaces the list contents with the array and redraws the slots by position: the first n
	 * slots are visible and filled, and the rest are GONE with cleared bitmaps. For example, two
	 * returned images fill slots 1 and 2 and leave the add view visible. Zero or four or more
	 * images hide it, and beyond four only the first four are drawn. A null array counts as empty.
	 * Because trailing slots end up GONE, a later single add lands right after the last filled
	 * slot.
	 */
	private void updateMomentImages(TTXLocalMomentImage[] imageList) {
		if (images == null) {
			images = new ArrayList<TTXLocalMomentImage>();
			if (!isPoiToastShown) {
				isPoiToastShown = true;
				findViewById(R.id.moment_edit_poi_toast)
						.setVisibility(View.VISIBLE);
			}

		} else {
			images.clear();
		}

		if (imageList != null) {
			for (TTXLocalMomentImage tempImage : imageList) {
				images.add(tempImage);
			}
		}

		View addView = findViewById(R.id.moment_edit_image_add);
		if (images.size() == 0 || images.size() >= 4) {
			addView.setVisibility(View.GONE);
		} else {
			addView.setVisibility(View.VISIBLE);
		}

		RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.moment_edit_image_layout1);
		RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.moment_edit_image_layout2);
		RelativeLayout layout3 = (RelativeLayout) findViewById(R.id.moment_edit_image_layout3);
		RelativeLayout layout4 = (RelativeLayout) findViewById(R.id.moment_edit_image_layout4);

		LazyLoadingImageView imageView1 = (LazyLoadingImageView) layout1
				.findViewById(R.id.moment_edit_image1);
		LazyLoadingImageView imageView2 = (LazyLoadingImageView) layout2
				.findViewById(R.id.moment_edit_image2);
		LazyLoadingImageView imageView3 = (LazyLoadingImageView) layout3
				.findViewById(R.id.moment_edit_image3);
		LazyLoadingImageView imageView4 = (LazyLoadingImageView) layout4
				.findViewById(R.id.moment_edit_image4);

		int imageSize = ViewUtil.dipToPx(MomentEditActivity.this, 70);

		if (imageList == null || imageList.length == 0) {
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.GONE);
			layout4.setVisibility(View.GONE);

			imageView1.setImageBitmap(null);
			imageView2.setImageBitmap(null);
			imageView3.setImageBitmap(null);
			imageView4.setImageBitmap(null);
		} else if (imageList.length == 1) {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.GONE);
			layout4.setVisibility(View.GONE);

			imageView1.setImageLocal(imageList[0].getImageId(), imageSize,
					imageSize, true);
			imageView2.setImageBitmap(null);
			imageView3.setImageBitmap(null);
			imageView4.setImageBitmap(null);
		} else if (imageList.length == 2) {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.GONE);
			layout4.setVisibility(View.GONE);

			imageView1.setImageLocal(imageList[0].getImageId(), imageSize,
					imageSize, true);
			imageView2.setImageLocal(imageList[1].getImageId(), imageSize,
					imageSize, true);
			imageView3.setImageBitmap(null);
			imageView4.setImageBitmap(null);
		} else if (imageList.length == 3) {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.GONE);

			imageView1.setImageLocal(imageList[0].getImageId(), imageSize,
					imageSize, true);
			imageView2.setImageLocal(imageList[1].getImageId(), imageSize,
					imageSize, true);
			imageView3.setImageLocal(imageList[2].getImageId(), imageSize,
					imageSize, true);
			imageView4.setImageBitmap(null);
		} else if (imageList.length >= 4) {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.VISIBLE);

			imageView1.setImageLocal(imageList[0].getImageId(), imageSize,
					imageSize, true);
			imageView2.setImageLocal(imageList[1].getImageId(), imageSize,
					imageSize, true);
			imageView3.setImageLocal(imageList[2].getImageId(), imageSize,
					imageSize, true);
			imageView4.setImageLocal(imageList[3].getImageId(), imageSize,
					imageSize, true);
		}

		resetPublishButtonEnableStatus();
	}

	/**
	 * True while fewer than four images are held, with null counting as zero. A size of 3 gives
	 * true and a size of 4 gives false.
	 */
	private boolean checkAddMoreMomentImages() {
		return images == null || images.size() <= 3;
	}

	private void showAddImageErrorTip() {
		showMessageOnUiThread(R.string.upload_4_images_at_most_at_the_same_time);
	}

	/**
	 * Shows a cancelable loading dialog, then does the file work on SingleThreadPoolExecutor. On
	 * success it builds an image whose id is the filename and whose size is the written bitmap's
	 * size, and delivers it on the UI thread. An IOException or a false result delivers nothing,
	 * and the finally block dismisses the loading dialog in every case.
	 */
	private void storeImageToMomentCache(final String momentEditImagePath,
			final String filename, final ILocalImageStoreCallback callBack) {
		showLoading("", true);
		SingleThreadPoolExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					ExifInterface imageExif = new ExifInterface(
							momentEditImagePath);
					int orientation = imageExif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					float rotateDegree = 0.0f;
					// Only the three rotate tags set an angle. Every other orientation value,
					// flips included, stays at 0 degrees.
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotateDegree = 90.0f;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotateDegree = 180.0f;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotateDegree = 270.0f;
						break;

					}

					// The longer screen side caps the longest image edge. A 720 by 1280 display
					// gives 1280.
					Display display = getWindowManager().getDefaultDisplay();
					int maxBitmapEdge = Math.max(display.getWidth(),
							display.getHeight());

					// Read after the call as the written image's width and height.
					int resultBitmapSize[] = new int[2];
					String momentImagePath = LocalImageFileHelper
							.getImagesDirPath(MomentEditActivity.this)
							+ File.separator + filename;
					boolean result = FileHelper.scaleBitmapFile(
							momentEditImagePath, momentImagePath,
							maxBitmapEdge, rotateDegree, resultBitmapSize);

					if (result) {
						TTXLocalMomentImage tempImage = new TTXLocalMomentImage();
						tempImage.setImageId(filename);
						tempImage.setWidth(resultBitmapSize[0]);
						tempImage.setHeight(resultBitmapSize[1]);

						if (callBack != null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									callBack.onResult(tempImage);
								}
							});
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					dismissLoading();
				}
			}
		});
	}

	/**
	 * Fills localMoment from the current screen state. The place is set only when anchorPoi is not
	 * null. The callers finish the activity after this returns.
	 */
	private void publish() {
		localMoment.setImageList(new ArrayList<TTXLocalMomentImage>());

		TTXLocalMomentContent content = new TTXLocalMomentContent();
		EditText editText = (EditText) findViewById(R.id.moment_edit_content);
		String contentString = editText.getText().toString().trim();
		content.setData(contentString);
		localMoment.setContent(content);

		// This is the activity's own list, so it may be null when only text was entered.
		localMoment.setImageList(images);

		if (anchorPoi != null) {
			localMoment.setPoi(anchorPoi.getPoiBean());
		}

		TTXMomentsManager.getInstance().publishNewMoment(localMoment);

		// A place supplied at launch returns the user to that place's feed. A place picked here,
		// or no place, leads to the moments list.
		if (hasPoiAtBegin && anchorPoi != null) {
			ActivityFlowUtil.startPoiFeed(MomentEditActivity.this,
					anchorPoi.getPoiBean());

		} else {
			ActivityFlowUtil.startMoments(MomentEditActivity.this);
		}
	}

	private void resetPublishButtonEnableStatus() {
		View publishView = findViewById(R.id.moment_edit_publish);

		if (isReadyToPublish()) {
			publishView.setEnabled(true);
		} else {
			publishView.setEnabled(false);
		}
	}

	/**
	 * Because && binds tighter than ||, this is true when the trimmed text is non-empty or the
	 * list holds at least one image. Spaces alone with no images give false. It also decides
	 * whether leaving needs a confirmation.
	 */
	private boolean isReadyToPublish() {
		EditText editText = (EditText) findViewById(R.id.moment_edit_content);
		String contentString = editText.getText().toString().trim();

		return contentString.trim().length() > 0 || images != null
				&& images.size() > 0;
	}

	/**
	 * Yes finishes the activity and drops the draft. No only closes the dialog.
	 */
	private void showCancelConfirm() {
		new AlertDialog.Builder(MomentEditActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.cancel_publish)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * With nothing to lose the activity closes at once, otherwise the user is asked first.
	 */
	public void onCancel(View view) {
		if (isReadyToPublish()) {
			showCancelConfirm();
		} else {
			MomentEditActivity.this.finish();
		}
	}

	/**
	 * With an empty nickname, publishing waits for the profile flow to finish. Otherwise it
	 * publishes and closes right away.
	 */
	public void onPublish(View view) {
		if (ContextManager.getInstance().isNicknameEmpty()) {
			fillUserName();
		} else {
			publish();
			finish();
		}
	}

	/**
	 * handleNextFlow posts to the UI thread, so publish reads the views there whichever thread the
	 * callback comes on.
	 */
	private void fillUserName() {
		EditProfileFlowUtil.startEditNicknameAndSexFlow(this,
				R.string.edit_nickname_tip,
				new EditProfileFlowUtil.EditProfileFlowCallback() {

					@Override
					public void handleNextFlow() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								publish();
								MomentEditActivity.this.finish();
							}
						});
					}
				});
	}

	/**
	 * The image count is checked before storage. The event is logged whenever the count allows,
	 * even when storage is missing.
	 */
	public void onCameraClicked(View view) {

		hideToastView();

		if (!checkAddMoreMomentImages()) {
			showAddImageErrorTip();
		} else {
			boolean sdcardExist = TNAppStoragePathConfig.isSDCardExist();
			if (sdcardExist) {
				ActivityFlowUtil.startCapturePhotoFlow(MomentEditActivity.this);
			} else {
				ViewUtil.showToastMessage(MomentEditActivity.this,
						R.string.no_sdcard);
			}
			ClientLogger.logEvent("EVENT_RECORD_CAMERA", this);
		}
	}

	/**
	 * Same checks as the camera path, but it opens the picker, whose result comes back as
	 * PICK_PICTURE.
	 */
	public void onAlbumClicked(View view) {

		hideToastView();

		if (!checkAddMoreMomentImages()) {
			showAddImageErrorTip();
		} else {
			boolean sdcardExist = TNAppStoragePathConfig.isSDCardExist();
			if (sdcardExist) {
				PhotoUtil.startPickPhoto(MomentEditActivity.this, CommonActivityRequestCode.PICK_PICTURE);
			} else {
				ViewUtil.showToastMessage(MomentEditActivity.this,
						R.string.no_sdcard);
			}
			ClientLogger.logEvent("EVENT_RECORD_FROM_ALBUM", this);
		}
	}

	/**
	 * Uses the same confirmation rule as onCancel. The exit event is logged only when leaving
	 * without a prompt.
	 */
	@Override
	public void onBackPressed() {
		if (isReadyToPublish()) {
			showCancelConfirm();
		} else {
			ClientLogger.logEvent("EVENT_RECORD_EXIT", this);
			super.onBackPressed();
		}
	}

	/**
	 * storeImageToMomentCache calls onResult on the UI thread, and only after a successful store.
	 */
	interface ILocalImageStoreCallback {
		void onResult(TTXLocalMomentImage tempImage);
	}

	/**
	 * Toggles sync only when the account is already bound to Sina, and saves the choice as the
	 * default for later moments. Otherwise it offers binding, whose result comes back as
	 * REQUEST_CODE_THIRD_PARTY_BIND.
	 */
	public void onSinaClicked(View view) {
		hideToastView();
		Account account = ContextManager.getInstance().getAccount();
		UserInfoBean info = account.getAccountBean().getUserInfo();
		// Missing user info counts as not bound, so the bind prompt is shown.
		boolean bindSina = info != null && info.hasBindSina();

		if (bindSina) {
			view.setSelected(!view.isSelected());
			localMoment.setSyncToSina(view.isSelected());
			SharePreferenceUtil.resetSinaShareStatus(this,
					localMoment.isSyncToSina());

		} else {
			AlertDialog dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.tip)
					.setMessage(R.string.sina_bind_msg)
					.setPositiveButton(R.string.third_party_bind_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setNegativeButton(R.string.third_party_bind_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The negative button carries the bind-ok label and starts
									// binding. The positive button carries the cancel label and
									// only closes the dialog.
									ActivityFlowUtil
											.startSinaBinding(
													MomentEditActivity.this,
													CommonActivityRequestCode.REQUEST_CODE_THIRD_PARTY_BIND);
								}
							}).create();

			dlg.show();
		}
	}

	/**
	 * Mirrors onSinaClicked for the isSyncToTencent flag and its preference. The local named
	 * bindSina holds the hasBindTCWeibo result.
	 */
	public void onTencentClicked(View view) {

		hideToastView();
		Account account = ContextManager.getInstance().getAccount();
		UserInfoBean info = account.getAccountBean().getUserInfo();
		boolean bindSina = info != null && info.hasBindTCWeibo();

		if (bindSina) {
			view.setSelected(!view.isSelected());
			localMoment.setSyncToTencent(view.isSelected());
			SharePreferenceUtil.resetTencentShareStatus(MomentEditActivity.this,
					localMoment.isSyncToTencent());
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.tip)
					.setMessage(R.string.tencent_bind_msg)
					.setPositiveButton(R.string.third_party_bind_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setNegativeButton(R.string.third_party_bind_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ActivityFlowUtil
											.startTCWeiboBinding(
													MomentEditActivity.this,
													CommonActivityRequestCode.REQUEST_CODE_THIRD_PARTY_BIND);
								}
							}).create().show();

		}
	}

	/**
	 * Marks the hint as handled so that a later first image does not show it. The current place is
	 * passed to the selector, and the pick returns as REQUEST_CODE_SELECT_POI.
	 */
	public void onInsertPoi(View view) {
		hideToastView();
		isPoiToastShown = true;
		ActivityFlowUtil.startPoiSelector(this, anchorPoi, CommonActivityRequestCode.REQUEST_CODE_SELECT_POI);

		ClientLogger.logEvent("EVENT_MOMENT_EDIT_CLICK_POI", this);
	}

	/**
	 * Opens the picker directly. The add view itself is hidden once four images are held.
	 */
	public void onAddImageViewClicked(View view) {
		hideToastView();
		PhotoUtil.startPickPhoto(MomentEditActivity.this, CommonActivityRequestCode.PICK_PICTURE);
	}

	public void onMomentImageClicked(View view) {
		hideToastView();
		// Slot views map to list positions 0 to 3. The preview gets the whole list plus this
		// index, and its edited list returns through REQUEST_CODE_MOMENT_IMAGE_PREVIEW.
		int index = 0;
		switch (view.getId()) {
		case R.id.moment_edit_image1:
			index = 0;
			break;
		case R.id.moment_edit_image2:
			index = 1;
			break;
		case R.id.moment_edit_image3:
			index = 2;
			break;
		case R.id.moment_edit_image4:
			index = 3;
			break;
		}

		Intent intent = new Intent(MomentEditActivity.this,
				MomentEditImagePreviewActivity.class);
		intent.putExtra("index", index);

		// The list is sent as JSON, and the edited list comes back in the same extra key. An
		// unmatched view id leaves index 0.
		intent.putExtra("extra.local.moment.image.list",
				JsonSerializer.getInstance().toJson(images));

		startActivityForResult(intent, CommonActivityRequestCode.REQUEST_CODE_MOMENT_IMAGE_PREVIEW);

	}
}
