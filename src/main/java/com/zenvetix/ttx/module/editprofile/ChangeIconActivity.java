/*
 * Lets the signed-in user replace their avatar. A dialog picks camera or gallery, and either
 * result goes through a crop step. The cropped temp photo is then shown rounded and marks the icon
 * as changed. Submitting runs two requests in sequence: changeIcon uploads the temp file's bytes
 * under a fresh UUID-based .jpg name, and only its upload-success callback calls
 * updateUserProfile, which sends the account's user info with that name as the photo. On profile
 * success the score records from the upload response are toasted, the new user info is stored, and
 * the activity returns RESULT_OK.
 */
package com.zenvetix.ttx.module.editprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.BitmapUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.PhotoUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.network.request.FileUploadRequest;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.serviceproxy.DefaultServiceProxyFactory;
import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.fenvovel.ttx.serviceproxy.IFileUploadProxy;
import com.fenvovel.ttx.serviceproxy.IUserProfileProxy;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class ChangeIconActivity extends CommonActivity {
    /**
     * Dialog id passed to showDialog by the select button and matched in onCreateDialog; any other
     * id falls through to the base class.
     */
    private static final int DIALOG_PICK_PHOTO = 1000;

    private LazyLoadingImageView icon;

    /**
     * Profile sent by updateUserProfile, kept in a field so the success callback can display its
     * photo and store it in the account afterwards.
     */
    UserInfoBean userInfoBean;
    /**
     * Set to true only when a crop result arrives in onActivityResult, so submit only uploads once
     * the crop step has written the temp photo file.
     */
    boolean isIconChanged = false;

    /**
     * uploaded image id by now
     */
    String imageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_icon);
        ImageView backBtn = (ImageView) findViewById(R.id.common_back);
        // The back arrow is hidden and the shared action button is shown with the send icon to act
        // as submit.
        backBtn.setVisibility(View.GONE);
        ViewUtil.setScreenTitle(this, R.string.change_icon);
        View submit = findViewById(R.id.register_action);
        submit.setBackgroundResource(R.drawable.common_send_icon);
        submit.setVisibility(View.VISIBLE);

        icon = (LazyLoadingImageView) findViewById(R.id.icon_selected);
        ImageButton btn_change_icon = (ImageButton) findViewById(R.id.select_icon);
        btn_change_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DIALOG_PICK_PHOTO);

            }

        });
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a cropped photo, submit only shows a toast and sends nothing.
                if (false == isIconChanged) {
                    Toast.makeText(ChangeIconActivity.this,
                            getString(R.string.select_no_icon),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The loading indicator shown here is dismissed by whichever callback ends the
                    // upload or profile request.
                    showLoading();
                    changeIcon();
                }
            }
        });
        Account account = ContextManager.getInstance().getAccount();
        // With no account, the view keeps its layout image; otherwise the default avatar is shown
        // until the lazy loader fetches the current photo.
        if (account != null) {
            icon.setImageResource(R.drawable.default_avatar_icon);
            icon.setImage(LazyLoadingImageView.TYPE_USER_ICON, account.getAccountBean().getUserInfo().getPhoto());
            icon.register();
        }
    }

    /**
     * Reads the cropped photo from the temp file and uploads it; success hands the upload's info
     * map on to updateUserProfile.
     */
    protected void changeIcon() {
        /* upload image first */
        byte[] imageContents = FileHelper.load(PhotoUtil.getPhotoTempFile());
        IFileUploadProxy fileUploadProxy = DefaultServiceProxyFactory.getInstance().createFileUploadProxy();
        // Each submit uses a new random name; getNewUserProfile later writes this same value into
        // the profile's photo.
        imageId = UUID.randomUUID().toString() + ".jpg";
        FileUploadRequest fileUploadRequest = (FileUploadRequest) fileUploadProxy.uploadImage(imageId, imageContents);
        fileUploadProxy.sendRequest(fileUploadRequest, new IFileUploadProxy.IFileUploadProxyCallback() {

            @Override
            public void onTransactionStart(String requestId) {
            }

            @Override
            public void onTransactionFinish(String requestId) {
                ChangeIconActivity.this.dismissLoading();
            }

            @Override
            public void onTransactionError(String requestId, IErrorMessage errorMessage) {
                // Switches to the UI thread before dismissing loading and showing the upload error
                // toast.
                ChangeIconActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ChangeIconActivity.this.dismissLoading();
                        Toast.makeText(ChangeIconActivity.this, R.string.upload_image_error, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onTransactionCancel(String requestId) {
            }

            @Override
            public void onProgressUpdate(String requestId, int progress) {
            }

            @Override
            public void onNetworkError(String requestId, IErrorMessage errorMessage) {
                ChangeIconActivity.this.dismissLoading();
            }

            @Override
            public void onUploadImageSuccessfully(String requestId, Map imageInfoMapper) {
                // The whole info map is passed on so the profile success handler can read its
                // "scores" list.
                updateUserProfile(imageInfoMapper);
            }

        });
    }

    /**
     * Second step of the chain, reached only after a successful upload. Builds the new profile and
     * sends it; on success it finishes the screen.
     */
    protected void updateUserProfile(final Map imageInfoMapper) {
        // Built from the current account with the photo replaced by imageId; this is null when
        // there is no account.
        userInfoBean = getNewUserProfile();
        IUserProfileProxy userProfileProxy = DefaultServiceProxyFactory.getInstance().createUserProfileProxy();
        ITNHttpRequest request = userProfileProxy.createChangeUserProfileRequest(userInfoBean);
        userProfileProxy.sendRequest(request, new IUserProfileProxy.IChangeUserProfileCallback() {

            @Override
            public void onTransactionStart(String requestId) {
            }

            @Override
            public void onTransactionFinish(String requestId) {
                ChangeIconActivity.this.dismissLoading();
            }

            @Override
            public void onTransactionError(String requestId, IErrorMessage errorMessage) {
                ChangeIconActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ChangeIconActivity.this.dismissLoading();
                        Toast.makeText(ChangeIconActivity.this, R.string.send_verify_code_failed, Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }

            @Override
            public void onTransactionCancel(String requestId) {

            }

            @Override
            public void onProgressUpdate(String requestId, int progress) {
            }

            @Override
            public void onNetworkError(String requestId, IErrorMessage errorMessage) {
                // A network error ends the chain with the change_icon_failed message.
                ChangeIconActivity.this.dismissLoading();
                ChangeIconActivity.this.showMessageOnUiThread(ChangeIconActivity.this, ChangeIconActivity.this
                        .getString(R.string.change_icon_failed));
            }

            @Override
            public void onChangeUserProfileSuccessfully(String requestId) {
                ChangeIconActivity.this.dismissLoading();
                // Score parsing, toast, view updates and finish run together on the UI thread.
                ChangeIconActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The upload response may carry a "scores" list of maps. Each map becomes
                        // a ScoreRecordBean, and a missing list leaves the toast with an empty
                        // record list.
                        List list = (List) imageInfoMapper.get("scores");
                        List<ScoreRecordBean> scoreRecordList = new ArrayList<ScoreRecordBean>();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                ScoreRecordBean bean = JsonSerializer.getInstance().fromJsonMapper((Map) list.get(i), ScoreRecordBean.class);
                                scoreRecordList.add(bean);
                            }
                        }
                        ViewUtil.showToastMsgWithImage(ChangeIconActivity.this, R.string.change_icon_successfully,
                                R.drawable.ok_icon, scoreRecordList);
                        // Shows the default avatar, then lazily loads the large variant of the
                        // newly uploaded photo.
                        icon.setImageResource(R.drawable.default_avatar_icon);
                        icon.setImage(LazyLoadingImageView.TYPE_USER_ICON_BIG, userInfoBean.getPhoto());
                        icon.register();
                        // Saves the new profile locally so other screens see the new photo without
                        // another fetch.
                        storeNewAccount(userInfoBean);
                        Intent intent = new Intent();
                        // RESULT_OK with an empty intent tells the caller the icon changed;
                        // nothing else is returned.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

        });
    }

    /**
     * Puts the new user info into the current account, re-sets that account on ContextManager and
     * passes the info to the moments manager. Does nothing if either the account or the bean is
     * null.
     */
    private void storeNewAccount(UserInfoBean userInfoBean) {
        Account account = ContextManager.getInstance().getAccount();
        if (account == null || userInfoBean == null) {
            return;
        }
        account.getAccountBean().setUserInfo(userInfoBean);
        ContextManager.getInstance().setAccount(account);
        TTXMomentsManager.getInstance().updateUserInfo(userInfoBean);
    }

    /**
     * Takes the current account's user info, sets its photo to the uploaded imageId and returns
     * it. It returns null when there is no account.
     */
    private UserInfoBean getNewUserProfile() {
        UserInfoBean userInfoBean = null;
        Account account = ContextManager.getInstance().getAccount();
        if (account != null) {
            userInfoBean = account.getAccountBean().getUserInfo();
            userInfoBean.setPhoto(imageId);
        }
        return userInfoBean;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PICK_PHOTO:
                // Item list comes from the pick_photo_source array; the chosen index is handled
                // below.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.pick_photo).setItems(
                        R.array.pick_photo_source, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Item 0 of pick_photo_source starts the camera capture flow. Any
                            // other item opens the gallery with request code PICK_PICTURE, which
                            // onActivityResult handles.
                            if (which == 0) {
                                ActivityFlowUtil.startCapturePhotoFlow(ChangeIconActivity.this, true);
                            } else {
                                PhotoUtil.startPickPhoto(ChangeIconActivity.this, CommonActivityRequestCode.PICK_PICTURE);
                            }
                        } catch (Exception e) {
                            // Any exception thrown while starting the camera or gallery flow
                            // becomes this toast instead of crashing the activity.
                            Toast.makeText(ChangeIconActivity.this, "unsupported opereation", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).create();
                break;
            default:
                // Ids this activity does not own are left to the base class.
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // IMAGE_CAPTURE: photo captured, CROP_PICTURE: photo cropped, PICK_PICTURE: photo picked from gallery
        if (CommonActivityRequestCode.IMAGE_CAPTURE == requestCode && RESULT_OK == resultCode) {
            // The capture result goes straight into the crop flow; nothing is displayed until
            // cropping finishes.
            ActivityFlowUtil.startCropPhotoFlow(this, data);
        }
        if (CommonActivityRequestCode.CROP_PICTURE == requestCode && RESULT_OK == resultCode) {
            // The crop result is read back from the shared temp file, which is the same file
            // changeIcon later uploads.
            byte[] photoData = FileHelper.load(PhotoUtil.getPhotoTempFile());
            Bitmap bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
            // The corner radius is half the width, so a 200-pixel-wide bitmap gets radius 100.
            bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, bitmap.getWidth() / 2);
            icon.setImageBitmap(bitmap);
            // Enables the submit path guarded in onCreate.
            isIconChanged = true;
        }
        if (CommonActivityRequestCode.PICK_PICTURE == requestCode && RESULT_OK == resultCode) {
            // Gallery picks join the same crop flow as camera captures.
            ActivityFlowUtil.startCropPhotoFlow(this, data);
        }
    }

}
