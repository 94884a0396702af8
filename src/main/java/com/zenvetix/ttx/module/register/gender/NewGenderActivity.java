/*
 * Collects the new user's gender and an optional profile picture as the last registration step,
 * then uploads the picture and updates the stored profile. Tapping a gender card or answering the
 * gender dialog sets genderSelected. The picture comes from the camera or the album, passes
 * through a crop screen, and is read back from PhotoUtil's temp file in onActivityResult, which
 * sets hasUserIcon. The complete button and the back key share one check order: gender first, then
 * picture, then completeRegister. completeRegister uploads the picture if there is one, then
 * updateUserProfile sends the changed user info and writes it into the ContextManager account on
 * success.
 */
package com.zenvetix.ttx.module.register.gender;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.register.CommonRegisterActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.ChangeUserProfileRequest;
import com.zenvetix.ttx.network.protocal.ChangeUserProfileResponse;
import com.zenvetix.ttx.network.protocal.FileUploadRequest;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.BitmapUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.PhotoUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;

import java.io.File;
import java.util.UUID;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class NewGenderActivity extends CommonRegisterActivity {
	
	/**
	 * Dialog id passed to showDialog from the icon views and from the picture prompt;
	 * onCreateDialog builds the picker for it and returns null for any other id.
	 */
	public static final int DIALOG_SELECT_ICON= 1;
	
	// item selected when user wants to update from device album
	protected static final int ITEM_FROM_ALBUM = 1;

	// item selected when user wants to update from device camera
	protected static final int ITEM_FROM_CAMERA = 0;
	
	// item selected when cancel the dialog
	protected static final int ITEM_CANCEL_SELECT = 2;	
	
	// 1 for male, 2 for female
	private int genderSelected = 0;
	
	/**
	 * Becomes true only when a cropped photo decodes in onActivityResult. completeRegister reads
	 * the temp photo file only while it is true, and the complete button asks for a picture while
	 * it is false.
	 */
	private boolean hasUserIcon = false;
	
	/**
	 * Labels for the picker dialog, loaded in onCreate before any dialog can open. The clicked
	 * position is compared with ITEM_FROM_CAMERA (0) and ITEM_FROM_ALBUM (1), so the array order
	 * must match those values; position 2 falls through and does nothing.
	 */
	private String[] items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_register_gender);		
		ViewUtil.setScreenTitle(this, R.string.complete_gender);
		final View maleButton = findViewById(R.id.male);
		final View femaleButton = findViewById(R.id.female);
		TextView nameView = (TextView) findViewById(R.id.nickname);
		final TextView maleTextView = (TextView) findViewById(R.id.male_text);
		final TextView femaleTextView = (TextView) findViewById(R.id.female_text);
		final ImageView maleImageView = (ImageView) findViewById(R.id.male_image);
		final ImageView femaleImageView = (ImageView) findViewById(R.id.female_image);
		ImageView back = (ImageView) findViewById(R.id.common_back);
		// Hidden so the header offers no way out; the system back key goes to onBackPressed, which
		// applies the same gender and picture checks as the complete button.
		back.setVisibility(View.GONE);
		
		nameView.setText(nickname);
		// Read once and captured by both card listeners: font_1 marks the chosen gender and font_3
		// the other one.
		final int colorFont1 = getResources().getColor(R.color.font_1);
		final int colorFont3= getResources().getColor(R.color.font_3);;
		// add listener for male/female select
		maleButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Selecting male resets every female highlight in the same step, so only one card
				// ever looks chosen; tapping the same card again just repeats this state.
				genderSelected = 1;
				maleButton.setBackgroundResource(R.drawable.common_round_bg_none_solid);;				
				femaleButton.setBackgroundDrawable(null);
				
				maleTextView.setTextColor(colorFont1);
				femaleTextView.setTextColor(colorFont3);
				
				maleImageView.setImageResource(R.drawable.male_icon_focus);
				femaleImageView.setImageResource(R.drawable.female_icon_unfocus);				
			}
		});
		
		femaleButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Mirror of the male listener with the roles swapped; the value 2 is what
				// completeRegister later sends as sex.
				genderSelected = 2;
				femaleButton.setBackgroundResource(R.drawable.common_round_bg_none_solid);				
				maleButton.setBackgroundDrawable(null);
				
				femaleTextView.setTextColor(colorFont1);
				maleTextView.setTextColor(colorFont3);
				
				femaleImageView.setImageResource(R.drawable.female_icon_focus);
				maleImageView.setImageResource(R.drawable.male_icon_unfocus);				
			}
		});		
		
		items = getResources().getStringArray(R.array.setting_icon_array);
		
		View.OnClickListener selectIcon = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_SELECT_ICON);
			}
		};
		findViewById(R.id.set_icon).setOnClickListener(selectIcon);
		findViewById(R.id.user_icon).setOnClickListener(selectIcon);
		
		findViewById(R.id.complete_register).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With no gender, the gender dialog appears, and its buttons complete at once
				// without the picture prompt. With a gender but no picture, the picture prompt
				// appears. Only with both does registration complete directly.
				if (genderSelected == 0) {
					showChooseGenderDialog();
				} else if (!hasUserIcon) {
					showChooseIconDialog();
				} else {
					completeRegister();
				}
			}
		});
	}	
	
	/**
	 * The positive button means male (1) and the negative button means female (2); either one
	 * dismisses the dialog and calls completeRegister right away, even when no picture has been
	 * chosen.
	 */
	private void showChooseGenderDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
											.setTitle(getResources().getString(R.string.register_choose_gender))								
											.setPositiveButton(R.string.male, new DialogInterface.OnClickListener() {												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													genderSelected = 1;
													dialog.dismiss();
													completeRegister();
												}
											});
		dialogBuilder.setNegativeButton(R.string.female, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				genderSelected = 2;
				dialog.dismiss();
				completeRegister();
			}
		});
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	/**
	 * The positive button goes on without a picture by calling completeRegister; the negative
	 * button reopens the picker dialog so the user can choose camera or album.
	 */
	private void showChooseIconDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
											.setTitle(getResources().getString(R.string.register_choose_icon_title))								
											.setPositiveButton(R.string.register_choose_icon_dialog_button1, new DialogInterface.OnClickListener() {											
												@Override
												public void onClick(DialogInterface dialog, int which) {													
													dialog.dismiss();
													completeRegister();
												}
											});
		dialogBuilder.setNegativeButton(R.string.register_choose_icon_dialog_button2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				dialog.dismiss();
				showDialog(DIALOG_SELECT_ICON);
			}
		});
		dialogBuilder.setMessage(getResources().getString(R.string.register_choose_icon_content));
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	private void completeRegister() {
		// The base-class sex field and localSex get the same value. localSex is final, so the
		// upload callback sends the gender chosen at this moment even if genderSelected changes
		// later.
		sex = genderSelected;		
		final int localSex = genderSelected;
		byte[] imageContents = null;
		// When hasUserIcon is false, or the temp file cannot be loaded, imageContents stays null
		// and the profile is updated without a picture.
		if (hasUserIcon) {
			File photoTempFile = PhotoUtil.getPhotoTempFile();
			imageContents=FileHelper.load(photoTempFile);
		}
		
		if (imageContents == null) {			
			updateUserProfile(null, localSex);
		} else {
			// A random UUID plus the .jpg suffix names the upload, so each call uses a new id;
			// updateUserProfile stores this same id as the photo.
			final String imageId = UUID.randomUUID() + ".jpg";
			FileUploadRequest uploadRequest = new FileUploadRequest(imageId, imageContents);
			NetworkTask.execute(uploadRequest, new IActionListener() {					
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response) {
					// Only HTTP 200 counts as an upload: the temp file is removed and its id is
					// sent. Any other status shows an error and still updates the gender, with the
					// photo set to null.
					if(response.getStatus() == 200) {
						File file = PhotoUtil.getPhotoTempFile();
				        if (file.exists()) {
				            file.delete();
				        }
				        updateUserProfile(imageId, localSex);
					} else {
						ViewUtil.showToastMessage(NewGenderActivity.this, R.string.upload_image_error);
						updateUserProfile(null, localSex);
					}
				}
			});	
		}
		// Started right away, without waiting for the upload or the profile update; its result
		// (CommonActivityRequestCode.REQUEST_CODE_REGISTER) finishes this screen.
		ActivityFlowUtil.startRecommendFriend(this, CommonActivityRequestCode.REQUEST_CODE_REGISTER);
	}
	
	
	// method to update user profile in the server
	protected void updateUserProfile(String imageId, int sex){
		// Previous sex and photo are read before getNewUserProfile sets new values on the
		// account's user info, so a failed request can write the old values back into
		// userInfoBean. With no account they default to 0 and null, getNewUserProfile returns
		// null, and no request is sent.
		Account current = ContextManager.getInstance().getAccount();
		final int previousSex = current == null ? 0 : current.getAccountBean().getUserInfo().getSex();
		final String previousPhoto = current == null ? null : current.getAccountBean().getUserInfo().getPhoto();
		final UserInfoBean userInfoBean = getNewUserProfile(imageId, sex);
		if (userInfoBean !=null ) {
			ChangeUserProfileRequest request = new ChangeUserProfileRequest(userInfoBean);			
			NetworkTask.execute(request, new IActionListener() {
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response) {					
					ChangeUserProfileResponse changeUserProfileResponse = new ChangeUserProfileResponse(response);
					// On success, the updated bean is stored back into the account held by
					// ContextManager. On failure, its sex and photo go back to the values read
					// before the request.
					if (changeUserProfileResponse.isSuccess()) {
						Account account = ContextManager.getInstance().getAccount();
						if (account !=null ) {
							account.getAccountBean().setUserInfo(userInfoBean);
							ContextManager.getInstance().setAccount(account);
						}												
					} else {
						userInfoBean.setSex(previousSex);
						userInfoBean.setPhoto(previousPhoto);
					}
				}
			});
		}
	}
	
	// method to construct a new user profile by updating user icon photo id and user gender based on input value
	// all other fields will remain the same 
	private UserInfoBean getNewUserProfile(String imageId, int sex){		

		// Returns null when no account is logged in. Otherwise it returns the bean the account
		// gives back, with photo and sex overwritten; a null imageId sets the photo to null.
		Account account = ContextManager.getInstance().getAccount();
		UserInfoBean newUserInfoBean = null;
		if (account !=null ) {
			newUserInfoBean = account.getAccountBean().getUserInfo();
			newUserInfoBean.setPhoto(imageId);
			newUserInfoBean.setSex(sex);
		}				
		return newUserInfoBean;
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog alertDialog;
		switch (id) {
		case DIALOG_SELECT_ICON:
			// Activity-managed dialogs are built once per id and then reused, so this picker keeps
			// the items array it was first built with.
			alertDialog = new AlertDialog.Builder(this).setTitle(
					R.string.set_icon).setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int itemId) {
							switch (itemId) {
							case ITEM_FROM_CAMERA:
								ActivityFlowUtil.startCapturePhotoFlow(NewGenderActivity.this, true);
								break;
							case ITEM_FROM_ALBUM:
								// PICK_PICTURE comes back through onActivityResult and goes to the crop
								// flow.
								PhotoUtil.startPickPhoto(NewGenderActivity.this, CommonActivityRequestCode.PICK_PICTURE);
								break;
							default:
								break;
							}
						}
					}).create();
			break;
		default:
			alertDialog = null;
			break;
		}
		return alertDialog;
	}
	
	@Override
	public void onBackPressed() {
		// Repeats the complete button's checks instead of leaving. It never calls
		// super.onBackPressed, so the key alone does not close the screen.
		if (genderSelected == 0) {
			showChooseGenderDialog();
		} else if (!hasUserIcon) {
			showChooseIconDialog();
		} else {
			completeRegister();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results from the camera, album, crop or recommend-friend screens
		// change nothing here and go straight to super.
		if (resultCode == RESULT_OK) {
		switch (requestCode) {
		case CommonActivityRequestCode.IMAGE_CAPTURE:
			ActivityFlowUtil.startCropPhotoFlow(this, data);
			break;
		case CommonActivityRequestCode.PICK_PICTURE:
			ActivityFlowUtil.startCropPhotoFlow(this, data);
			break;
		case CommonActivityRequestCode.CROP_PICTURE:
			byte[] newPhoto = FileHelper.load(PhotoUtil.getPhotoTempFile());
			// Loading or decoding can fail and give null. The rounding radius is half the width,
			// so a square crop 200 pixels wide becomes a full circle with radius 100.
			Bitmap newPhotoBitmap = newPhoto == null ? null : BitmapFactory.decodeByteArray(newPhoto, 0, newPhoto.length);
			if (newPhotoBitmap != null) {
				newPhotoBitmap = BitmapUtil.getRoundedCornerBitmap(newPhotoBitmap,newPhotoBitmap.getWidth() / 2);
			}
			// The placeholder is hidden and the icon view shown even when decoding failed. In that
			// case the icon shows no image and hasUserIcon stays false, so the picture prompt
			// still appears.
			findViewById(R.id.set_icon).setVisibility(View.GONE);
			ImageView userIcon = (ImageView) findViewById(R.id.user_icon);
			userIcon.setImageBitmap(newPhotoBitmap);
			userIcon.setVisibility(View.VISIBLE);
			if(newPhotoBitmap != null) {				
				userIcon.setImageBitmap(newPhotoBitmap);
				hasUserIcon = true;
			}
			break;
			case CommonActivityRequestCode.REQUEST_CODE_REGISTER:
				// Passes the recommend-friend result, started by completeRegister, up to this
				// screen's caller and closes this screen.
				setResult(resultCode, data);
				finish();
				break;
			default:
				break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	void returnbackToLoginActivity() {
		// Reports success to the caller and closes without any profile update.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onTransactionFinish(String requestId) {
		// Any call ends in a RuntimeException after the loading indicator is dismissed.
		dismissLoading();
		throw new RuntimeException("Not support");
	}
}
