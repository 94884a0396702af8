/*
 * Shows the signed-in user's profile (avatar, nickname, email, phone, gender), a favorites-privacy
 * switch and two third-party binding rows, and sends each edit to a separate screen started for a
 * result. onCreate fills the views from the AccountBean held by ContextManager and wires the click
 * handlers. onActivityResult takes what the sub-screens return and updates the views, walking the
 * avatar through capture or pick, then crop, then a confirm screen. Binding state lives in three
 * places that must agree: the credential map inside the stored account, the Boolean tag on each
 * binding row, and the row's logo and text; the update*BindingStatus methods change all three
 * together. The privacy switch stays a local flag until onPause sends it to the server.
 */
package com.zenvetix.ttx.module.editprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.ChangeUserProfileRequest;
import com.zenvetix.ttx.network.protocal.ChangeUserProfileResponse;
import com.zenvetix.ttx.network.protocal.SinaUnbindRequest;
import com.zenvetix.ttx.network.protocal.SinaUnbindResponse;
import com.zenvetix.ttx.network.protocal.TencentUnbindRequest;
import com.zenvetix.ttx.network.protocal.TencentUnbindResponse;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.BitmapUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.PhotoUtil;
import com.zenvetix.ttx.util.SharePreferenceUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.serviceproxy.DefaultServiceProxyFactory;
import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.fenvovel.ttx.serviceproxy.IUserProfileProxy;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.util.Map;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

/**
 * Implements IActionListener so it can receive a ChangeUserProfileRequest reply in actionFinished;
 * the onPause and unbind requests use their own anonymous listeners instead.
 */
public class EditProfileActivity extends CommonActivity implements IActionListener {

    /**
     * Request codes for the sub-flows. They must stay distinct from each other and from the photo
     * codes IMAGE_CAPTURE, PICK_PICTURE and CROP_PICTURE used in onActivityResult, or results
     * would go to the wrong branch.
     */
    public static final int REQUEST_CODE_ICON = 100;
    public static final int REQUEST_CODE_NICKNAME = 101;
    public static final int REQUEST_CODE_EMAIL = 102;
    public static final int REQUEST_CODE_PHONE = 103;
    public static final int REQUEST_CODE_RESIDENCE = 104;
    public static final int REQUEST_CODE_SEX = 105;
    public static final int REQUEST_CODE_BINDING = 106;
    public static final int REQUEST_CODE_BIND_PHONE = 108;
    public static final int REQUEST_CODE_CONFIRM_ICON = 109;

    /**
     * Id for the managed photo-source dialog; showDialog creates it once through onCreateDialog
     * and reuses the same instance on later clicks.
     */
    private static final int DIALOG_PICK_PHOTO = 1000;

    private LazyLoadingImageView icon;
    private TextView nickName;
    private TextView email;
    private TextView phone;
    private TextView gender;

    private TextView residence;
    /**
     * Snapshot of the account's bean, null when nobody is signed in; it is reassigned from
     * ContextManager after every binding change or profile reload so the views read the latest
     * user info.
     */
    private AccountBean accountBean;
    /**
     * Passed to storeNewAccount when a profile change succeeds; storeNewAccount does nothing while
     * it is null.
     */
    private UserInfoBean newUserInfoBean;
    String imageId;

    /**
     * State of the favorites switch as shown on screen; it can differ from the stored value until
     * onPause compares the two and sends the change.
     */
    private boolean isFavoriteProtected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_edit_profile);

        ViewUtil.setScreenTitle(this, R.string.edit_my_profile);
        // Routing through onBackPressed makes the header back button follow the same path as the
        // system back key.
        findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        // The account may be absent, so each view fill below is guarded by accountBean != null,
        // and without an account the views keep their layout text.
        Account account = ContextManager.getInstance().getAccount();
        accountBean = null;
        if (account != null) {
            accountBean = account.getAccountBean();
        }

        LinearLayout changeIconLayout = (LinearLayout) findViewById(R.id.change_profile_icon_parent);
        LinearLayout changeNicknameLayout = (LinearLayout) findViewById(R.id.change_profile_nickname);
        LinearLayout changeEmailLayout = (LinearLayout) findViewById(R.id.change_profile_email);
        LinearLayout changePhoneLayout = (LinearLayout) findViewById(R.id.change_profile_phone);
        LinearLayout changeGenderLayout = (LinearLayout) findViewById(R.id.change_profile_gender);

        icon = (LazyLoadingImageView) findViewById(R.id.profile_icon);
        nickName = (TextView) findViewById(R.id.profile_nickname);
        email = (TextView) findViewById(R.id.profile_email);
        phone = (TextView) findViewById(R.id.profile_phone);
        gender = (TextView) findViewById(R.id.profile_gender);

        if (accountBean != null) {
            // The avatar is loaded lazily from the user's photo value; a confirmed new avatar
            // later replaces it with a local bitmap in onActivityResult.
            icon.setImage(LazyLoadingImageView.TYPE_USER_ICON, accountBean.getUserInfo().getPhoto());
            String nicknamStr = accountBean.getUserInfo().getAliasPreferred();
            // A null or empty preferred alias leaves the nickname field empty, which later makes
            // the nickname click pass true as its last argument.
            if (nicknamStr != null && !"".equals(nicknamStr)) {
                nickName.setText(accountBean.getUserInfo().getAliasPreferred());
            }
            email.setText(accountBean.getUserInfo().getEmail());
            phone.setText(accountBean.getUserInfo().getMobile());

            // 1 = male, 2 = female
            int genderValue = accountBean.getUserInfo().getSex();
            // Any other value, such as 0, sets no text, so the gender click sees an empty field
            // and passes true.
            if (1 == genderValue) {
                gender.setText(R.string.male);
            } else if (2 == genderValue) {
                gender.setText(R.string.female);
            }
            
            // Seeds the switch from the stored value; onPause sends a request only when the two
            // differ.
            isFavoriteProtected = accountBean.getUserInfo().isFavoriteProtected();
        }

        // Opens the managed photo-source dialog built in onCreateDialog.
        changeIconLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DIALOG_PICK_PHOTO);
            }
        });
        changeNicknameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The last argument is true only when the shown nickname is empty, so it follows
                // what is on screen rather than the account bean.
                if (nickName.getText() == null || nickName.getText().length() == 0) {
                    ActivityFlowUtil.startChangeNickName(EditProfileActivity.this, REQUEST_CODE_NICKNAME, true);
                } else {
                    ActivityFlowUtil.startChangeNickName(EditProfileActivity.this, REQUEST_CODE_NICKNAME, false);
                }
            }
        });
        changeEmailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current text is passed along, or an empty string when getText returns null;
                // the flag is again true only for an empty field.
                String emailAdress = "";
                if (email.getText() != null) {
                    emailAdress = email.getText().toString();
                }
                if (email.getText() == null || email.getText().length() == 0) {
                    ActivityFlowUtil.startChangeEmail(EditProfileActivity.this, REQUEST_CODE_EMAIL, emailAdress, true);
                } else {
                    ActivityFlowUtil.startChangeEmail(EditProfileActivity.this, REQUEST_CODE_EMAIL, emailAdress, false);
                }
            }
        });
        changePhoneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneNum = "";
                if (phone.getText() != null) {
                    phoneNum = phone.getText().toString();
                }
                // Both boolean arguments carry the same emptiness test: true for an empty phone
                // field and false otherwise.
                if (phone.getText() == null || phone.getText().length() == 0) {
                    ActivityFlowUtil.startChangePhoneNumber(EditProfileActivity.this, REQUEST_CODE_PHONE, true,
                            phoneNum, true);
                } else {
                    ActivityFlowUtil.startChangePhoneNumber(EditProfileActivity.this, REQUEST_CODE_PHONE, false,
                            phoneNum, false);
                }
            }
        });
        changeGenderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (gender.getText() == null || gender.getText().length() == 0) {
                    // Passes the account's nickname, not the shown alias, together with the
                    // emptiness flag of the gender field.
                    ActivityFlowUtil.startChangeGender(EditProfileActivity.this, REQUEST_CODE_SEX, accountBean
                            .getUserInfo().getNickName(), true);
                } else {
                    ActivityFlowUtil.startChangeGender(EditProfileActivity.this, REQUEST_CODE_SEX, accountBean
                            .getUserInfo().getNickName(), false);
                }
            }
        });
        // Declared final so the click listener below can swap the icon on the same ImageView.
        final ImageView image = (ImageView) findViewById(R.id.switch_icon);
        if (isFavoriteProtected) {
            image.setImageResource(R.drawable.switch_hide_icon);
        } else {
            image.setImageResource(R.drawable.switch_show_icon);
        }
        findViewById(R.id.fav_switch_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each click flips only the local flag and the icon; nothing is sent until
                // onPause.
                if (isFavoriteProtected) {
                    isFavoriteProtected = false;
                    image.setImageResource(R.drawable.switch_show_icon);
                } else {
                    isFavoriteProtected = true;
                    image.setImageResource(R.drawable.switch_hide_icon);
                }
            }
        });
        
        View sinaBinding = findViewById(R.id.binding_to_sina);
        UserInfoBean userInfoBean = accountBean == null ? null : accountBean.getUserInfo();
        // handleSinaBinding reads the row's Boolean tag to choose between unbind and bind, so the
        // tag must be set before any click.
        sinaBinding.setVisibility(View.VISIBLE);

        Boolean sinaBinded = new Boolean(false);
        // False when there is no user info, so a signed-out user sees the unbound state.
        sinaBinded = (userInfoBean != null && userInfoBean.hasBindSina()) ? true : false;
        // Called on the UI thread, runOnUiThread runs the update at once, so the tag and text it
        // sets are already in place before the lines below set them again to the same values.
        updateSinaBindingButtonStatus(sinaBinded.booleanValue());
        sinaBinding.setTag(sinaBinded);
        TextView sinaText = (TextView) sinaBinding.findViewById(R.id.sina_binding_text);
        if (sinaBinded.booleanValue()) {
            // getThirdPartyName is reached only when sinaBinded is true, which implies
            // userInfoBean is non-null.
            sinaText.setText(userInfoBean.getThirdPartyName("SINA"));
        } else {
            sinaText.setText(R.string.sina_binding);
        }

        View tencentBinding = findViewById(R.id.binding_to_tencent);
        tencentBinding.setVisibility(View.VISIBLE);

        Boolean tencentBinded = new Boolean(false);
        // Same pattern as the SINA row, keyed by "QQ"; userInfoBean is non-null whenever
        // tencentBinded is true.
        tencentBinded = (userInfoBean != null && userInfoBean.hasBindTCWeibo()) ? true : false;
        updateTCWeiboBindingButtonStatus(tencentBinded.booleanValue());
        tencentBinding.setTag(tencentBinded);
        TextView tencentText = (TextView) tencentBinding.findViewById(R.id.tencent_binding_text);
        if (tencentBinded.booleanValue()) {
            tencentText.setText(userInfoBean.getThirdPartyName("QQ"));
        } else {
            tencentText.setText(R.string.tencent_binding);
        }

        sinaBinding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleSinaBinding();
            }
        });
        tencentBinding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleTCWeiboBinding();
            }
        });
        // updateUIVisibility reads accountBean, so it is called only when a bean exists.
        if (accountBean != null) {
            updateUIVisibility(accountBean.getUserInfo().getUserType());
        }
    }

    /**
     * Sends the favorites switch when it differs from the stored value. The bean is updated before
     * the request, so a second onPause with no toggle sends nothing. A failed reply writes back
     * the opposite of the current flag. Example: stored false, switch toggled to true, request
     * fails, and the bean returns to false.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (accountBean != null) {
            final UserInfoBean userInfo = accountBean.getUserInfo();
            if (userInfo != null && isFavoriteProtected != userInfo.isFavoriteProtected()) {
                userInfo.setFavoriteProtected(isFavoriteProtected);
                ChangeUserProfileRequest request = new ChangeUserProfileRequest(userInfo);
                NetworkTask.execute(request, new IActionListener() {

                    @Override
                    public void actionFinished(HttpRequest request, HttpResponse response) {
                        ChangeUserProfileResponse changeResponse = new ChangeUserProfileResponse(response);
                        if (!changeResponse.isSuccess()) {
                            userInfo.setFavoriteProtected(!isFavoriteProtected);
                        }
                    }

                });
            }
        }
    }

    /**
     * Reads the bound state from the row tag. When bound, it asks to confirm unbinding; when
     * unbound, it offers to start the bind flow with REQUEST_CODE_BINDING, whose result comes back
     * to onActivityResult. In both dialogs the positive button does nothing and the negative
     * button carries the action.
     */
    private void handleSinaBinding() {
        View binding = findViewById(R.id.binding_to_sina);
        Boolean binded = (Boolean) binding.getTag();

        if (binded.booleanValue()) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.tip)
                    .setMessage(R.string.third_party_unbinded_msg)
                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendUnbindSinaCmd();
                        }
                    }).create();
            dialog.show();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.tip)
                    .setMessage(R.string.sina_bind_msg).setPositiveButton(R.string.third_party_bind_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setNegativeButton(R.string.third_party_bind_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityFlowUtil.startSinaBinding(EditProfileActivity.this, REQUEST_CODE_BINDING);
                        }
                    }).create();
            dialog.show();
        }
    }

    /**
     * Mirrors handleSinaBinding for the tencent row and shares REQUEST_CODE_BINDING;
     * onActivityResult tells the two results apart by their bundle flags.
     */
    private void handleTCWeiboBinding() {
        View binding = findViewById(R.id.binding_to_tencent);
        Boolean binded = (Boolean) binding.getTag();

        if (binded.booleanValue()) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.tip)
                    .setMessage(R.string.third_party_unbinded_msg)
                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendUnbindTCWeiboCmd();
                        }
                    }).create();
            dialog.show();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.tip)
                    .setMessage(R.string.tencent_bind_msg).setPositiveButton(R.string.third_party_bind_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setNegativeButton(R.string.third_party_bind_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityFlowUtil.startTCWeiboBinding(EditProfileActivity.this, REQUEST_CODE_BINDING);
                        }
                    }).create();
            dialog.show();
        }
    }

    /**
     * Shows the loading indicator, sends the unbind request and dismisses the indicator in the
     * reply. On success the new state goes through updateSinaBindingStatus, which stores the
     * account and posts the view changes through runOnUiThread. On failure only a message is shown
     * and the row tag stays true.
     */
    private void sendUnbindSinaCmd() {
        showLoading();
        SinaUnbindRequest request = new SinaUnbindRequest();
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                dismissLoading();

                SinaUnbindResponse serverResponse = new SinaUnbindResponse(response);
                if (serverResponse.isSucced()) {
                    updateSinaBindingStatus(false);
                } else {
                    showMessageOnUiThread(R.string.unbind_fail_msg);
                }
            }
        });
    }

    /**
     * Same flow as sendUnbindSinaCmd, with the tencent request and updateTCWeiboBindingStatus.
     */
    private void sendUnbindTCWeiboCmd() {
        showLoading();
        TencentUnbindRequest request = new TencentUnbindRequest();
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                dismissLoading();

                TencentUnbindResponse serverResponse = new TencentUnbindResponse(response);
                if (serverResponse.isSucced()) {
                    updateTCWeiboBindingStatus(false);
                } else {
                    showMessageOnUiThread(R.string.unbind_fail_msg);
                }
            }
        });
    }

    /**
     * Builds the photo-source chooser for DIALOG_PICK_PHOTO and falls back to the superclass for
     * any other id.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case DIALOG_PICK_PHOTO:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.change_icon)
                    .setItems(R.array.pick_photo_source, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Item 0 of pick_photo_source starts the camera flow and every
                                // other index picks from the library, so the array must keep the
                                // camera entry first.
                                if (which == 0) {
                                    ActivityFlowUtil.startCapturePhotoFlow(EditProfileActivity.this, true);
                                } else {
                                    // PICK_PICTURE must match the library-pick branch in
                                    // onActivityResult.
                                    PhotoUtil.startPickPhoto(EditProfileActivity.this, CommonActivityRequestCode.PICK_PICTURE);
                                }
                            } catch (Exception e) {
                                // Any exception while starting either flow shows a short toast
                                // instead of leaving the click handler.
                                Toast.makeText(EditProfileActivity.this, "unsupported opereation", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }).create();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Dispatches on request code, and every branch requires RESULT_OK, so a cancelled sub-screen
     * changes nothing. Capture and pick both lead to the crop flow, crop leads to the confirm
     * screen, and only the confirm result touches the avatar view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // IMAGE_CAPTURE: photo taken, PICK_PICTURE: photo picked from library, CROP_PICTURE: photo
        // cropped
        if (CommonActivityRequestCode.IMAGE_CAPTURE == requestCode && Activity.RESULT_OK == resultCode) {
            ActivityFlowUtil.startCropPhotoFlow(this, data);
        } else if (CommonActivityRequestCode.CROP_PICTURE == requestCode && Activity.RESULT_OK == resultCode) {

            // Opens the confirm screen with REQUEST_CODE_CONFIRM_ICON and the account's nickname;
            // its result lands in the branch below that loads the temp file.
            ActivityFlowUtil.startSettingIconFinished(REQUEST_CODE_CONFIRM_ICON, this,
                    accountBean.getUserInfo().getNickName());
        } else if (CommonActivityRequestCode.PICK_PICTURE == requestCode && Activity.RESULT_OK == resultCode) {
            ActivityFlowUtil.startCropPhotoFlow(this, data);
        } else if (requestCode == REQUEST_CODE_CONFIRM_ICON && resultCode == Activity.RESULT_OK) {
            // Reads the image from PhotoUtil's temp file, decodes it and rounds its corners with a
            // radius of half the width. A 200-pixel-wide bitmap gets radius 100, which yields a
            // circle when the image is square.
            byte[] photoData = FileHelper.load(PhotoUtil.getPhotoTempFile());
            Bitmap bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
            bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, bitmap.getWidth() / 2);

            icon.setImageBitmap(bitmap);
            try {
                // The logging call walks a chain of getters from ContextManager; any exception
                // there is printed and ignored, so the new avatar stays shown.
                ClientLogger.logEvent("EVENT_CHANGE_AVATAR", this, "image_id", ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().getPhoto());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CODE_NICKNAME && resultCode == Activity.RESULT_OK) {
            // The sub-screen returns the value under the "nickname" key; only the text view
            // changes here, and the email branch below works the same way with "email".
            String newNickName = data.getExtras().getString("nickname");
            updateNickName(newNickName);
        } else if (requestCode == REQUEST_CODE_EMAIL && resultCode == Activity.RESULT_OK) {
            String newEmail = data.getExtras().getString("email");
            updateEmail(newEmail);
        } else if (requestCode == REQUEST_CODE_PHONE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // Unlike the other branches, this one tolerates missing extras or a missing "phoneNum"
            // key and then leaves the field untouched.
            String phoneNum = extras == null ? null : extras.getString("phoneNum");
            if (phoneNum != null) {
                updatePhoneNum(phoneNum);
            }
        } else if (requestCode == REQUEST_CODE_BIND_PHONE && resultCode == Activity.RESULT_OK) {
            // Reloads the whole profile from the server instead of reading a value from the
            // result.
            requestNewProfile();
        } else if (requestCode == REQUEST_CODE_SEX && resultCode == Activity.RESULT_OK) {
            // Bundle.getInt returns 0 when "gender" is absent, and updateGender turns 0 into an
            // empty field.
            int genderValue = data.getExtras().getInt("gender");
            updateGender(genderValue);
        } else if (requestCode == REQUEST_CODE_RESIDENCE && resultCode == Activity.RESULT_OK) {
            data.getExtras().getString("gender");
        } else if (requestCode == REQUEST_CODE_BINDING && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            // The Sina flag is checked first. Both paths store the new state, and only the Sina
            // path offers to follow an account.
            if (bundle != null && bundle.getBoolean("result.sina.binding.done", false)) {
                notifyFollowTTX();
                updateSinaBindingStatus(true);
            } else if (bundle != null && bundle.getBoolean("result.tcweibo.binding.done", false)) {
                updateTCWeiboBindingStatus(true);
            }
        }
    }

    /**
     * Asks whether to follow a fixed account on Weibo. On yes, the POST runs on a new thread
     * because Utility.openUrl blocks on the network and Android rejects network calls on the main
     * thread. The reply or the failure is only logged and nothing is shown to the user.
     */
    private void notifyFollowTTX() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.tip)
                .setMessage(R.string.sina_follow_request)
                .setNegativeButton(R.string.sina_follow_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(R.string.sina_follow_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                ClientLogger.logEvent("EVENT_USER_BIND_SINA", EditProfileActivity.this);
                                WeiboParameters params = new WeiboParameters();
                                params.add("uid", "2258321077"); // account to follow
                                String url = "https://api.weibo.com/2/friendships/create.json";
                                try {
                                    // Authenticates with the access token held by the Weibo
                                    // singleton; a WeiboException is logged and dropped.
                                    String result = Utility.openUrl(EditProfileActivity.this, url, "POST",
                                            params, Weibo.getInstance().getAccessToken());
                                    Log.d("TTX", "follow user succed " + result);
                                } catch (WeiboException e) {
                                    Log.e("TTX", "follow user failed.");
                                }
                            }
                        };
                        Thread thread = new Thread(task);
                        thread.start();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Writes the new SINA state into the account's credential map in place, hands the account back
     * to ContextManager and persists it. It then refreshes accountBean before updating the row,
     * because the row text reads the third-party name from accountBean. It needs a signed-in
     * account, since the account chain is dereferenced directly.
     */
    private void updateSinaBindingStatus(boolean newBindingStatus) {
        Account account = ContextManager.getInstance().getAccount();
        Map<String, Boolean> bindingMap = account.getAccountBean().getUserInfo().getThirdPartyCredential();
        bindingMap.put("SINA", new Boolean(newBindingStatus));
        ContextManager.getInstance().setAccount(account);
        ContextManager.getInstance().store();

        accountBean = account.getAccountBean();
        SharePreferenceUtil.resetSinaShareStatus(this, newBindingStatus);
        updateSinaBindingButtonStatus(newBindingStatus);
    }

    /**
     * Same steps as updateSinaBindingStatus, using the "QQ" key and the tencent share setting.
     */
    private void updateTCWeiboBindingStatus(boolean newBindingStatus) {
        Account account = ContextManager.getInstance().getAccount();
        Map<String, Boolean> bindingMap = account.getAccountBean().getUserInfo().getThirdPartyCredential();
        bindingMap.put("QQ", new Boolean(newBindingStatus));
        ContextManager.getInstance().setAccount(account);
        ContextManager.getInstance().store();

        accountBean = account.getAccountBean();
        SharePreferenceUtil.resetTencentShareStatus(this, newBindingStatus);
        updateTCWeiboBindingButtonStatus(newBindingStatus);
    }

    /**
     * Posts the view changes to the UI thread. It sets the row tag first so the next click in
     * handleSinaBinding sees the new state, then swaps logo and text. The bound text is the
     * third-party name read from accountBean, which the caller must already have refreshed.
     */
    private void updateSinaBindingButtonStatus(final boolean newBindingStatus) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                View binding = findViewById(R.id.binding_to_sina);
                Boolean binded = new Boolean(newBindingStatus);
                binding.setTag(binded);

                TextView text = (TextView) binding.findViewById(R.id.sina_binding_text);
                ImageView image = (ImageView) binding.findViewById(R.id.sina_logo);

                if (newBindingStatus) {
                    image.setImageResource(R.drawable.logo_sina);
                    text.setText(accountBean.getUserInfo().getThirdPartyName("SINA"));
                } else {
                    image.setImageResource(R.drawable.logo_sina_unbind);
                    text.setText(R.string.sina_binding);
                }
            }
        });
    }

    /**
     * Same as updateSinaBindingButtonStatus for the tencent row and its "QQ" name.
     */
    private void updateTCWeiboBindingButtonStatus(final boolean newBindingStatus) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                View binding = findViewById(R.id.binding_to_tencent);
                Boolean binded = new Boolean(newBindingStatus);
                binding.setTag(binded);

                TextView text = (TextView) binding.findViewById(R.id.tencent_binding_text);
                ImageView image = (ImageView) binding.findViewById(R.id.tencent_logo);

                if (newBindingStatus) {
                    image.setImageResource(R.drawable.logo_tencent);
                    text.setText(accountBean.getUserInfo().getThirdPartyName("QQ"));
                } else {
                    image.setImageResource(R.drawable.logo_tencent_unbind);
                    text.setText(R.string.tencent_binding);
                }
            }
        });
    }

    /**
     * Fetches the user's own profile through the service proxy. The finish, error, cancel,
     * network-error and success callbacks all dismiss the loading indicator. Only success changes
     * state: it replaces and stores the user info, refreshes accountBean and redraws through
     * onAccountTypeChange.
     */
    private void requestNewProfile() {
        showLoading();
        IUserProfileProxy profileProxy = DefaultServiceProxyFactory.getInstance().createUserProfileProxy();
        ITNHttpRequest request = profileProxy.createUserSelfProfleRequest();
        profileProxy.sendRequest(request, new IUserProfileProxy.IUserProfileCallback() {

            @Override
            public void onTransactionStart(String requestId) {
            }

            @Override
            public void onTransactionFinish(String requestId) {
                dismissLoading();
            }

            @Override
            public void onTransactionError(String requestId, IErrorMessage errorMessage) {
                dismissLoading();
            }

            @Override
            public void onTransactionCancel(String requestId) {
                dismissLoading();
            }

            @Override
            public void onProgressUpdate(String requestId, int progress) {

            }

            @Override
            public void onNetworkError(String requestId, IErrorMessage errorMessage) {
                dismissLoading();
            }

            @Override
            public void onUserProfileSuccessfully(String requestId, Map userInfoMapper) {
                // Converts the raw map from the reply into a UserInfoBean and puts it in the
                // account before store() persists it; accountBean is reread afterwards so the
                // views use the new bean.
                UserInfoBean userInfoBean = JsonSerializer.getInstance().fromJsonMapper(userInfoMapper,
                        UserInfoBean.class);
                ContextManager.getInstance().getAccount().getAccountBean().setUserInfo(userInfoBean);
                ContextManager.getInstance().store();
                accountBean = ContextManager.getInstance().getAccount().getAccountBean();
                onAccountTypeChange(accountBean.getUserInfo());
                dismissLoading();
            }
        });
    }

    /**
     * Runs on the UI thread. It refreshes email and phone, then recomputes the SINA binding from
     * the new user info and pushes it through updateSinaBindingStatus, which stores the account
     * again. Only the SINA row is recomputed here; the tencent row keeps its state.
     */
    private void onAccountTypeChange(final UserInfoBean userInfoBean) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateUIVisibility(accountBean.getUserInfo().getUserType());
                Boolean binded = new Boolean(false);
                // A null user info counts as unbound.
                binded = (userInfoBean != null && userInfoBean.hasBindSina()) ? true : false;
                updateSinaBindingStatus(binded);
            }
        });
    }

    /**
     * 0 clears the field, 1 and 2 set the localized label, and any other value leaves the current
     * text unchanged.
     */
    private void updateGender(int genderValue) {
        switch (genderValue) {
        case 0: {
            gender.setText("");
            break;
        }
        case 1: {
            gender.setText(R.string.male);
            break;
        }
        case 2: {
            gender.setText(R.string.female);
            break;
        }
        default:
            break;
        }
    }

    /**
     * This and the two setters below change only the displayed text; the stored account is not
     * touched.
     */
    private void updatePhoneNum(String newPhoneNum) {
        phone.setText(newPhoneNum);
    }

    private void updateEmail(String newEmail) {
        email.setText(newEmail);
    }

    private void updateNickName(String newNickName) {
        nickName.setText(newNickName);
    }

    /**
     * Replaces the account's user info, hands the account back to ContextManager and pushes the
     * same bean to TTXMomentsManager. Nothing happens when there is no account or the bean is
     * null.
     */
    private void storeNewAccount(UserInfoBean updatedUserInfoBean) {
        Account account = ContextManager.getInstance().getAccount();
        if (account != null && updatedUserInfoBean != null) {
            account.getAccountBean().setUserInfo(updatedUserInfoBean);
            ContextManager.getInstance().setAccount(account);

            TTXMomentsManager.getInstance().updateUserInfo(updatedUserInfoBean);
        }
    }

    /**
     * Handles a ChangeUserProfileRequest reply sent with this activity as the listener. On success
     * a toast shows the score records from the reply and newUserInfoBean is stored; on failure the
     * modify_profile_failed text is shown through showMessageOnUiThread.
     */
    @Override
    public void actionFinished(HttpRequest request, HttpResponse response) {
        ChangeUserProfileResponse changeUserProfileResponse = new ChangeUserProfileResponse(response);
        boolean isSucceeded = changeUserProfileResponse.isSuccess();
        if (isSucceeded) {
            ViewUtil.showToastMsgWithImage(this, R.string.modify_profile_successfully, R.drawable.ok_icon,
                    changeUserProfileResponse.getScoreRecordList());
            storeNewAccount(newUserInfoBean);
        } else {
            String message = (String) getText(R.string.modify_profile_failed);
            showMessageOnUiThread(this, message);
        }
    }

    /**
     * Reads accountBean, which must be non-null, and refreshes the email and phone text; an email
     * that StringUtil.isBlank reports as blank is shown as empty text.
     */
    public void updateUIVisibility(int userStatus) {

        email.setText(StringUtil.isBlank(accountBean.getUserInfo().getEmail()) ? "" : accountBean.getUserInfo()
                .getEmail());
        phone.setText(accountBean.getUserInfo().getMobile());

    }
}
