/*
 * Runs the moments timeline for the signed-in user, supplying the header view, adapter, cache and
 * load actions that the base moments activity uses. The header shows the avatar, a background (one
 * of four drawables chosen by user id unless a custom background is set), the nickname or a prompt
 * to set it, and a bar that counts unread reminder messages. Changing the avatar is a chain of
 * activity results: a dialog choice, then capture or gallery pick, then crop, then confirm, after
 * which the new image is read from the photo temp file. Network callbacks and observer updates are
 * posted to the UI thread before they touch views, and onResume re-reads the account so that
 * profile edits made elsewhere appear.
 */
package com.zenvetix.ttx.module.moment.moments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.common.TTXRemindMsgManager;
import com.zenvetix.ttx.module.moment.BasicMomentsActivity;
import com.zenvetix.ttx.module.moment.TTXMomentsCache;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.BitmapUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.EditProfileFlowUtil;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.LocalImageFileHelper;
import com.zenvetix.ttx.util.PhotoUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.Observable;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class MomentsActivity extends BasicMomentsActivity {
    private View newMsgContainerView;
    private View newMsgContainerAboveView;

    /**
     * Request code for the confirm step that follows cropping; its success result loads the new
     * avatar bitmap.
     */
    private static final int REQUEST_CODE_CONFIRM_ICON = 100;
    /**
     * Dialog id passed to showDialog when the avatar is tapped while the user has no photo.
     */
    private static final int DIALOG_PICK_PHOTO = 999;

    private LazyLoadingImageView userPhotoView;
    private LazyLoadingImageView profileImage;
    private TextView profileName;

    @Override protected int getContentViewId() {
        return R.layout.moment_list;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog ret;
        switch (id) {
        case DIALOG_PICK_PHOTO:
            // Any exception from starting either flow is turned into a short toast instead of
            // being thrown.
            ret = new AlertDialog.Builder(this).setTitle(R.string.change_icon).setItems(
                R.array.pick_photo_source, new DialogInterface.OnClickListener() {
                    @Override public void onClick(final DialogInterface dialog, final int which) {
                        try {
                            // Item 0 starts capture. Any other item picks from the gallery with
                            // request code PICK_PICTURE, which onActivityResult handles.
                            if (which == 0) {
                                ActivityFlowUtil.startCapturePhotoFlow(MomentsActivity.this, true);
                            } else {
                                PhotoUtil.startPickPhoto(MomentsActivity.this, CommonActivityRequestCode.PICK_PICTURE);
                            }
                        } catch(Exception e) {
                            Toast.makeText(MomentsActivity.this, "unsupported opereation", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }).create();

            break;
        default:
            ret = super.onCreateDialog(id);
            break;
        }

        return ret;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request codes IMAGE_CAPTURE and PICK_PICTURE are handled the same way: a successful result goes on to
        // cropping. A successful CROP_PICTURE starts the confirm step under REQUEST_CODE_CONFIRM_ICON,
        // whose result updates the avatar.
        switch (requestCode) {
        case CommonActivityRequestCode.IMAGE_CAPTURE:
            if (resultCode == RESULT_OK) {
                ActivityFlowUtil.startCropPhotoFlow(MomentsActivity.this, data);
            }
            break;

        case CommonActivityRequestCode.PICK_PICTURE:
            if (resultCode == RESULT_OK) {
                ActivityFlowUtil.startCropPhotoFlow(MomentsActivity.this, data);
            }
            break;

        case CommonActivityRequestCode.CROP_PICTURE:
            if (resultCode == RESULT_OK) {
                ActivityFlowUtil.startSettingIconFinished(REQUEST_CODE_CONFIRM_ICON,
                    MomentsActivity.this,
                        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo()
                                .getNickName());
            }
            break;

        case REQUEST_CODE_CONFIRM_ICON:
            if (resultCode == RESULT_OK) {
                try {
                    // Reads back the confirmed image from the photo temp file. The corner radius
                    // is half the width, so a square image is drawn as a circle; for example, 200
                    // px wide gives radius 100. A missing file or undecodable bytes end in the
                    // catch, and the previous avatar stays.
                    byte[] b = FileHelper.load(PhotoUtil.getPhotoTempFile());
                    Bitmap bmp = BitmapFactory.decodeByteArray(b,0,b.length);
                    bmp = BitmapUtil.getRoundedCornerBitmap(bmp, bmp.getWidth() / 2);
                    userPhotoView.setImageBitmap(bmp);
                    ClientLogger.logEvent("EVENT_CHANGE_AVATAR", this,
                        "image_id",
                        ContextManager.getInstance().getAccount().getAccountBean()
                            .getUserInfo().getPhoto());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    protected void onResume() {
        // Registering here, together with update(), keeps the unread-message bar in step with
        // incoming message notifications.
        TNMessageCenter.defaultMessageCenter()
            .registerObserver(this, "ttx.notification.receive.messages");
        try {
            // Everything below runs inside one try with an empty catch, so a missing account or
            // user info silently skips the refresh while super.onResume still runs.
            final UserInfoBean userInfoBean = ContextManager.getInstance().getAccount()
                .getAccountBean().getUserInfo();
            final String newNickName = userInfoBean.getNickName();
            // An empty nickname leaves whatever text the header already shows, such as the
            // set-nickname prompt.
            if (profileName != null && newNickName != null && newNickName.length() > 0) {
                profileName.setText(newNickName);
            }

            if (userPhotoView != null) {
                userPhotoView.setImage(LazyLoadingImageView.TYPE_USER_ICON,
                        LazyLoadingImageView.TYPE_USER_ICON_BIG, userInfoBean.getPhoto());
            }

            // Placeholder 0 keeps the current background and only applies a custom background if
            // one is set.
            setUserProfileImage(userInfoBean,0);

            updateRemind();
        } catch (Exception e) {

        }
        super.onResume();
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtil.setScreenTitle(this, R.string.moments_title);
        View btn = findViewById(R.id.title_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                ActivityFlowUtil.startMomentEdit(MomentsActivity.this);
            }
        });
    }

    @Override protected TTXMomentsCache getMomentsCache() {
        return TTXMomentsManager.getInstance().getMomentsCache();
    }

    @Override
    protected void refreshMoments() {
        // Callbacks may arrive off the UI thread, so list updates are posted with runOnUiThread.
        // Both outcomes call refreshMomentsFinish, so the refresh state ends whether the query
        // succeeds or fails.
        TTXMomentsManager.getInstance().queryNewMoments(new TTXMomentsManager.IMomentsCallback() {
            @Override public void success() {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        momentListView.onLoadingFinished(null);
                        refreshMomentsFinish();
                    }
                });
            }

            @Override public void fail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtil.showNetworkErrorMessage(MomentsActivity.this);
                        momentListView.onLoadingError();
                        refreshMomentsFinish();
                    }
                });
            }
        });
    }

    @Override
    protected void loadHistoryMoments() {
        // Both outcomes hide the "more" progress view. Only success tells the list that history
        // loading finished.
        TTXMomentsManager.getInstance().queryOldMoments(new TTXMomentsManager.IMomentsCallback() {
            @Override public void success() {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        momentListView.onLoadingHistoryFinished();
                        if (moreProgressView != null) {
                            moreProgressView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }

            @Override public void fail() {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (moreProgressView != null) {
                            moreProgressView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected View getHeaderItemView() {
        View header = LayoutInflater.from(this).inflate(R.layout.moment_list_header_item, null);
        // userInfo is captured once here, so later clicks test the photo of this same bean at
        // click time.
        userPhotoView = (LazyLoadingImageView) header.findViewById(R.id.profile_user_image);

        final UserInfoBean userInfo = ContextManager.getInstance().getAccount().getAccountBean()
            .getUserInfo();

        userPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                // With no photo, the tap starts the avatar-change dialog. Otherwise it opens the
                // user's own profile moments.
                if (userInfo.getPhoto() == null || userInfo.getPhoto().length() == 0) {
                    showDialog(DIALOG_PICK_PHOTO);
                } else {
                    ActivityFlowUtil.startProfileMoments(MomentsActivity.this, userInfo);
                }
            }
        });

        userPhotoView.setImage(LazyLoadingImageView.TYPE_USER_ICON,
                LazyLoadingImageView.TYPE_USER_ICON_BIG, userInfo.getPhoto());

        profileImage = (LazyLoadingImageView) header.findViewById(R.id.profile_bg);
        // The user id picks one of four default backgrounds; for example, id 10 gives 10 % 4 = 2,
        // which is profile_bg_3.
        int imageIndex = (int) (userInfo.getUserId() % 4);

        final int[] imageResIds = new int[] {
                R.drawable.profile_bg_1,
                R.drawable.profile_bg_2,
                R.drawable.profile_bg_3,
                R.drawable.profile_bg_4
        };

            int defaultResId = imageResIds[imageIndex];
            // The default drawable goes in first as the placeholder, and a custom background, if
            // set, then replaces it.
            setUserProfileImage(userInfo,defaultResId);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                ClientLogger.logEvent("EVENT_CHANGE_PROFILE_BG_START", MomentsActivity.this);
                startEditBackgroundFlow(new IEditUserBackgroundCallback() {
                    // On success, the header reloads the background without a placeholder, so the
                    // old image stays until the new one loads.
                    @Override public void onEditUserBackgroundFinish(final boolean success) {
                        if (success) {
                            ClientLogger.logEvent("EVENT_CHANGE_PROFILE_BG_SUCCESS", MomentsActivity.this);
                                setUserProfileImage(userInfo,0);
                        }
                    }
                });
            }
        });

        // The empty listener makes this view clickable, so taps on it are consumed there.
        header.findViewById(R.id.user_profile_name_bg).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
            }
        });

        profileName = (TextView) header.findViewById(R.id.user_profile_name);
        final String nickName = ContextManager.getInstance().getAccount().getAccountBean()
            .getUserInfo().getNickName();

        // Only the prompt text gets a click handler; a header that already has a nickname can't
        // start the nickname flow from here.
        if (nickName != null && nickName.length() > 0) {
            profileName.setText(nickName);
        }  else {
            profileName.setText(R.string.set_nickname);
            profileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    startSetNickName();
                }
            });
        }

        // These views must be found before updateRemind runs, because it dereferences both.
        newMsgContainerAboveView = header.findViewById(R.id.moment_profile_header_bottom_gap);
        newMsgContainerView = header.findViewById(R.id.moment_profile_header_new_msg_container);
        updateRemind();
        return header;
    }

    @Override public void startSetNickName() {
        EditProfileFlowUtil.startEditNicknameAndSexFlow(this, R.string.edit_nickname_add_friend,
            new EditProfileFlowUtil.EditProfileFlowCallback() {
                @Override public void handleNextFlow() {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // The nickname is re-read from the account after the flow, with the
                            // prompt text as the fallback when it is still empty.
                            final String nickName = ContextManager.getInstance().getAccount()
                                .getAccountBean().getUserInfo().getNickName();
                            if (nickName != null && nickName.length() > 0) {
                                profileName.setText(nickName);
                            }  else {
                                profileName.setText(R.string.set_nickname);

                            }
                        }
                    });
                }
            });
    }

    /**
     * With a positive unread count, fills the hint pattern with the count (for example, 3 becomes
     * the string "3"), shows the gap and the bar, and makes the bar open the reminder messages.
     * With zero, both views are set to GONE so they take no space.
     */
    private void updateRemind() {
        final int unReadMsgNumber = TTXRemindMsgManager.getInstance().getUnReadMessageCount();
        if (unReadMsgNumber > 0) {
            final String newMsgHint = getResources().getString(R.string.new_message_hint);
            TextView textView = (TextView) newMsgContainerView.findViewById(R.id.textview);
            textView.setText(
                StringUtil.processPattern(newMsgHint, String.valueOf(unReadMsgNumber)));
            newMsgContainerAboveView.setVisibility(View.VISIBLE);
            newMsgContainerView.setVisibility(View.VISIBLE);
            newMsgContainerView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    ActivityFlowUtil.startMyRemindMessage(MomentsActivity.this);
                }
            });
        } else {
            newMsgContainerAboveView.setVisibility(View.GONE);
            newMsgContainerView.setVisibility(View.GONE);
        }
    }

    @Override protected MomentsAdapter getAdapter() {
        // The adapter reads from the same shared cache that refresh and history loading fill.
        return new MomentsAdapter(MomentsActivity.this, getMomentsCache());
    }

    /**
     * A positive placeholder resource is shown first, and 0 means keep the current image. A
     * non-empty background loads from the local image file when one exists under that id and
     * otherwise loads by id through the view.
     */
    private void setUserProfileImage(
        final UserInfoBean userInfo, final int placeHolderImageResId) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // profileImage is null until the header has been built, so calls made before that
                // do nothing.
                if (MomentsActivity.this.profileImage != null) {
                    if (placeHolderImageResId > 0) {
                        MomentsActivity.this.profileImage.setImageResource(placeHolderImageResId);
                    }
                    final String userNewBackground = userInfo.getBackground();
                    if (userNewBackground != null && userNewBackground.length() > 0) {
                        if (LocalImageFileHelper.isImageExists(MomentsActivity.this, userNewBackground)) {
                            MomentsActivity.this.profileImage.setImageLocal(userNewBackground);
                        } else {
                            MomentsActivity.this.profileImage.setImage(userNewBackground);
                        }
                        MomentsActivity.this.profileImage.register();
                    }
                }
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        // Observer notifications can come from any thread, so the reminder bar update is posted to
        // the UI thread before the base class handles the update.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                updateRemind();
            }
        };

        runOnUiThread(run);
        super.update(o, arg);
    }
}
