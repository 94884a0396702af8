/*
 * Shows the cropped photo held in the shared temp file as a rounded preview and, on the button
 * click, makes it the user's profile photo. The upload runs first under a fresh UUID-based name
 * kept in imageId. Only when the upload succeeds does updateUserProfile put that name on the
 * account's user info and send the profile change. A successful change shows a toast listing any
 * score records from the upload reply, stores the updated account and finishes with RESULT_OK. The
 * pick-photo dialog starts either capture or the gallery, and onActivityResult routes both through
 * cropping before refreshing the preview.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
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

public class SettingIconFinishedActivity extends CommonActivity
{
    /**
     * Dialog id handled by onCreateDialog; other ids fall through to the superclass.
     */
    public static final int DIALOG_PICK_PHOTO = 100;
    
    /**
     * Set by updateUserProfile before the profile request is sent, and read in its success
     * callback to store the account.
     */
    private UserInfoBean userInfoBean;
    
    /**
     * Set on each upload in changeIcon and read by getNewUserProfile, so it must be assigned
     * before the profile is built.
     */
    private String imageId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.setting_icon_finished);
        ViewUtil.setScreenTitle(this, getResources().getString(R.string.change_icon));
        // The preview is filled from the temp file at start, so that file is expected to hold a
        // decodable image when this screen opens.
        updateUserIcon();
        findViewById(R.id.modify_button).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The loading shown here is dismissed by the upload or profile callbacks.
                showLoading();
                changeIcon();
            }
        });
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog d;
        switch (id)
        {
            case DIALOG_PICK_PHOTO:
                // Item 0 starts the capture flow, and any other item starts the gallery pick.
                d = new AlertDialog.Builder(this)
                        .setTitle(R.string.change_icon)
                        .setItems(R.array.pick_photo_source,
                                new DialogInterface.OnClickListener()
                                {
                                    
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        try
                                        {
                                            // A pick uses request code PICK_PICTURE, which
                                            // onActivityResult sends on to cropping.
                                            if (which == 0)
                                            {
                                                ActivityFlowUtil.startCapturePhotoFlow(
                                                        SettingIconFinishedActivity.this, true);
                                            }
                                            else
                                            {
                                                PhotoUtil.startPickPhoto(
                                                        SettingIconFinishedActivity.this, CommonActivityRequestCode.PICK_PICTURE);
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            // Any exception from starting either flow shows a
                                            // short toast.
                                            Toast.makeText(SettingIconFinishedActivity.this,
                                                    "unsupported opereation", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                        .create();
                break;
            default:
                d = super.onCreateDialog(id);
                break;
        }
        return d;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only OK results act. Codes IMAGE_CAPTURE and PICK_PICTURE go on to cropping with the returned data,
        // and CROP_PICTURE reloads the preview. Other codes are ignored.
        if (CommonActivityRequestCode.IMAGE_CAPTURE == requestCode && RESULT_OK == resultCode)
        {
            ActivityFlowUtil.startCropPhotoFlow(this, data);
        }
        if (CommonActivityRequestCode.CROP_PICTURE == requestCode && RESULT_OK == resultCode)
        {
            updateUserIcon();
        }
        if (CommonActivityRequestCode.PICK_PICTURE == requestCode && RESULT_OK == resultCode)
        {
            ActivityFlowUtil.startCropPhotoFlow(this, data);
        }
    }
    
    /**
     * Decodes the temp photo and rounds it with a radius of half its width, so a 200-pixel-wide
     * bitmap gets radius 100. It is called on create and after each successful crop, so the
     * preview follows the last crop.
     */
    private void updateUserIcon()
    {
        ImageView iconChoosed = (ImageView) findViewById(R.id.icon_choosed);
        byte[] data = FileHelper.load(PhotoUtil.getPhotoTempFile());
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, bitmap.getWidth() / 2);
        iconChoosed.setImageBitmap(bitmap);
    }
    
    /**
     * Uploads the raw bytes of the temp photo. The name is regenerated on each call as a random
     * UUID plus ".jpg", so a retry uploads under a new name. Only onUploadImageSuccessfully
     * continues the flow; of the error callbacks, only onTransactionError shows a toast.
     */
    protected void changeIcon()
    {
        
        byte[] imageContents = FileHelper.load(PhotoUtil.getPhotoTempFile());
        IFileUploadProxy fileUploadProxy = DefaultServiceProxyFactory.getInstance()
                .createFileUploadProxy();
        imageId = UUID.randomUUID().toString() + ".jpg";
        FileUploadRequest fileUploadRequest = (FileUploadRequest) fileUploadProxy.uploadImage(
                imageId, imageContents);
        fileUploadProxy.sendRequest(fileUploadRequest,
                new IFileUploadProxy.IFileUploadProxyCallback()
                {
                    
                    @Override
                    public void onTransactionStart(String transactionId)
                    {
                    }
                    
                    @Override
                    public void onTransactionFinish(String transactionId)
                    {
                        dismissLoading();
                    }
                    
                    @Override
                    public void onTransactionError(String transactionId,
                            IErrorMessage errorMessage)
                    {
                        
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dismissLoading();
                                Toast.makeText(SettingIconFinishedActivity.this,
                                        R.string.upload_image_error, Toast.LENGTH_LONG).show();
                            }
                        });
                        
                    }
                    
                    @Override
                    public void onTransactionCancel(String transactionId)
                    {
                        
                    }
                    
                    @Override
                    public void onProgressUpdate(String transactionId, int progress)
                    {
                        
                    }
                    
                    @Override
                    public void onNetworkError(String transactionId, IErrorMessage errorMessage)
                    {
                        dismissLoading();
                    }
                    
                    @Override
                    public void onUploadImageSuccessfully(String transactionId,
                            final Map imageInfoMapper)
                    {
                        // The upload reply map is passed on because its "scores" entry is read
                        // after the profile change succeeds.
                        updateUserProfile(imageInfoMapper);
                    }
                });
    }
    
    /**
     * Returns the logged-in account's user info with its photo set to imageId, or null when there
     * is no account.
     */
    private UserInfoBean getNewUserProfile()
    {
        UserInfoBean newUserInfoBean = null;
        Account account = ContextManager.getInstance().getAccount();
        if (account != null)
        {
            newUserInfoBean = account.getAccountBean().getUserInfo();
            newUserInfoBean.setPhoto(imageId);
        }
        return newUserInfoBean;
    }
    
    /**
     * Does nothing unless both the account and the bean exist; otherwise it writes the bean into
     * the account, sets the account on ContextManager again and passes the bean to the moments
     * manager.
     */
    private void storeNewAccount(UserInfoBean userInfoBean)
    {
        
        Account account = ContextManager.getInstance().getAccount();
        if (account != null && userInfoBean != null)
        {
            account.getAccountBean().setUserInfo(userInfoBean);
            ContextManager.getInstance().setAccount(account);
            TTXMomentsManager.getInstance().updateUserInfo(userInfoBean);
        }
    }
    
    /**
     * Sends the change-profile request with the bean from getNewUserProfile. Success shows the
     * score toast, stores the account and finishes; a transaction error shows
     * change_profile_error, and a network error shows change_icon_failed.
     */
    protected void updateUserProfile(final Map imageInfoMapper)
    {
        userInfoBean = getNewUserProfile();
        IUserProfileProxy userProfileProxy = DefaultServiceProxyFactory.getInstance()
                .createUserProfileProxy();
        ITNHttpRequest request = userProfileProxy.createChangeUserProfileRequest(userInfoBean);
        userProfileProxy.sendRequest(request,
                new IUserProfileProxy.IChangeUserProfileCallback()
                {
                    @Override
                    public void onTransactionStart(String transactionId)
                    {
                    }
                    
                    @Override
                    public void onTransactionFinish(String transactionId)
                    {
                        dismissLoading();
                    }
                    
                    @Override
                    public void onTransactionError(String transactionId,
                            IErrorMessage errorMessage)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dismissLoading();
                                Toast.makeText(SettingIconFinishedActivity.this,
                                        R.string.change_profile_error, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    
                    @Override
                    public void onTransactionCancel(String transactionId)
                    {
                        
                    }
                    
                    @Override
                    public void onProgressUpdate(String transactionId, int progress)
                    {
                        
                    }
                    
                    @Override
                    public void onNetworkError(String transactionId, IErrorMessage errorMessage)
                    {
                        dismissLoading();
                        showMessageOnUiThread(SettingIconFinishedActivity.this,
                                getString(R.string.change_icon_failed));
                    }
                    
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onChangeUserProfileSuccessfully(String transactionId)
                    {
                        
                        dismissLoading();
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // A missing "scores" entry leaves the list empty; each entry is
                                // converted to a ScoreRecordBean, so two maps give a two-item list
                                // for the toast.
                                List<Map<String, Object>> list = (List<Map<String, Object>>) imageInfoMapper
                                        .get("scores");
                                List<ScoreRecordBean> scoreRecordList = new ArrayList<ScoreRecordBean>();
                                if (list != null)
                                {
                                    for (int i = 0; i < list.size(); i++)
                                    {
                                        ScoreRecordBean bean = JsonSerializer.getInstance()
                                                .fromJsonMapper(list.get(i), ScoreRecordBean.class);
                                        scoreRecordList.add(bean);
                                    }
                                }
                                ViewUtil.showToastMsgWithImage(SettingIconFinishedActivity.this,
                                        R.string.change_icon_successfully, R.drawable.ok_icon,
                                        scoreRecordList);
                                // The account is stored only after the server has accepted the
                                // change, and then the screen finishes.
                                storeNewAccount(userInfoBean);
                                finishWithNewPhoto();
                            }
                        });
                    }
                });
    }
    
    /**
     * No photo data is put in the result intent; the new photo name is kept on the stored account.
     */
    private void finishWithNewPhoto()
    {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
}
