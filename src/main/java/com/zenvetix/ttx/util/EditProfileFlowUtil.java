/*
 * Runs the nickname-and-sex edit dialog: one method inflates the form into a dialog, keeps the
 * chosen sex in the root view's tag, and on confirm validates the input, then posts a profile
 * change request. Progress and results return through an EditProfileFlowListener, which first
 * receives the form view, then START before the request and SUCCESS, FAIL or a server status once
 * it finishes. On success the account's cached user info is updated and persisted before SUCCESS
 * is reported. The simpler overload supplies a listener that draws progress and errors into that
 * form and calls an optional callback after success. Helpers also check phone numbers and map
 * server status strings to message resources.
 */
package com.zenvetix.ttx.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.ChangeUserProfileRequest;
import com.zenvetix.ttx.network.protocal.ChangeUserProfileResponse;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditProfileFlowUtil {
    
    /**
     * Status codes passed to EditProfileFlowListener.notifyEditProfileFlowStatus: START before a
     * request is sent, SUCCESS after a successful reply has been stored, FAIL when the HTTP status
     * is not 200.
     */
    public final static int EDIT_PROFILE_START = 0;
    public final static int EDIT_PROFILE_SUCCESS = 1;
    public final static int EDIT_PROFILE_FAIL = 2;
    
    public static void startEditNicknameAndSexFlow(final CommonActivity activity, final int resId, final EditProfileFlowCallback callback) {
        // Uses the activity's own edit-profile dialog and a listener that shows the progress bar
        // on START, closes the dialog and shows a toast on SUCCESS, and writes an error into the
        // form title on FAIL or on a server failure status.
        startEditNicknameAndSexFlow(activity, activity.getEditProfileDialog(), resId, new EditProfileFlowListener(){
        // Root view of the inflated form; filled by setContentView before the dialog is shown, so
        // the later status callbacks can find the progress bar and title in it.
        View contentView;
            @Override
            public void notifyEditProfileFlowStatus(int status, List<ScoreRecordBean> scores) {
                switch (status) {
                    case EditProfileFlowUtil.EDIT_PROFILE_START: {
                        activity.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                contentView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                            }
                        });
                        break;
                    }
                    case EditProfileFlowUtil.EDIT_PROFILE_SUCCESS: {
                        activity.getEditProfileDialog().dismiss();
                        // Clears the activity's flag once the dialog has been dismissed after a
                        // successful change.
                        activity.isAddEditProfileDialog = false;
                        // Shows the success toast together with the score records returned by the
                        // server; the callback below runs only after this.
                        ViewUtil.showToastMsgWithImage(activity, R.string.set_success, R.drawable.ok_icon, scores);
                        if (callback != null) {
                            callback.handleNextFlow();
                        }
                        break;
                    }
                    case EditProfileFlowUtil.EDIT_PROFILE_FAIL: {
                        activity.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                contentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                                TextView title = (TextView)contentView.findViewById(R.id.edit_profile_title);
                                title.setTextColor(activity.getResources().getColor(R.color.font_5));
                                // Non-200 replies get a generic network error text in the title
                                // rather than a toast, so the user can retry from the same dialog.
                                title.setText(ViewUtil.getNetworkErrorMessageResId());
                            }
                        });
                        break;
                    }
                }
            }

            @Override
            public void editProfileFailed(final int status) {
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        contentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        TextView title = (TextView)contentView.findViewById(R.id.edit_profile_title);
                        title.setTextColor(activity.getResources().getColor(R.color.font_5));
                        // The numeric server status is turned into a string for the shared
                        // mapping, e.g. 4 becomes "4" and maps to duplicate_nickname, while 7 maps
                        // to 0 and falls back to change_profile_error.
                        int resId = EditProfileFlowUtil.getFailMessageResId(String.valueOf(status));
                        if (resId > 0) {
                            title.setText(resId);
                        } else {
                            title.setText(R.string.change_profile_error);
                        }
                    }
                });
            }

            @Override
            public void setContentView(View view) {
                this.contentView = view;
            }
        });
    }
    
    /**
     * All view work runs on the UI thread; the caller supplies both the dialog and the listener,
     * and the form's title starts with the given resId.
     */
    public static void startEditNicknameAndSexFlow(final CommonActivity activity, final Dialog dialog, final int resId, final EditProfileFlowListener listener) {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
               final View view = activity.getLayoutInflater().inflate(R.layout.profile_edit_nickname, null);
               ((TextView)view.findViewById(R.id.edit_profile_title)).setText(resId);
               final View maleButton = view.findViewById(R.id.male);
               final View femaleButton = view.findViewById(R.id.female);
               final TextView maleTextView = (TextView)view.findViewById(R.id.male_text);
               final TextView femaleTextView = (TextView)view.findViewById(R.id.female_text);
               final ImageView maleImageView = (ImageView)view.findViewById(R.id.male_image);
               final ImageView femaleImageView = (ImageView)view.findViewById(R.id.female_image);
               final int colorFont1 = activity.getResources().getColor(R.color.font_1);
               final int colorFont3 = activity.getResources().getColor(R.color.font_3);
               // Stays 0 if any part of the account chain is missing or throws, in which case no
               // sex is preselected and the tag is left unset.
               int sex = 0;
               try {
                   sex = ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().getSex();
               } catch (Exception e) {
               }
               // sex: 1 = male, 2 = female; the selection is kept in the view's tag
               if (2 == sex) {
                   view.setTag(Integer.valueOf(2));
                   femaleTextView.setTextColor(colorFont1);
                   maleTextView.setTextColor(colorFont3);
                   femaleImageView.setImageResource(R.drawable.female_icon_focus);
                   maleImageView.setImageResource(R.drawable.male_icon_unfocus);
               } else if (1 == sex) {
                   view.setTag(Integer.valueOf(1));
                   maleTextView.setTextColor(colorFont1);
                   femaleTextView.setTextColor(colorFont3);
                   maleImageView.setImageResource(R.drawable.male_icon_focus);
                   femaleImageView.setImageResource(R.drawable.female_icon_unfocus);
               } 
               // Male and female clicks overwrite the view tag and swap the focus colours and
               // icons, so the tag always holds the last choice.
               maleButton.setOnClickListener(new OnClickListener(){
                    
                    @Override
                    public void onClick(View v) {
                        view.setTag(Integer.valueOf(1));
                        maleTextView.setTextColor(colorFont1);
                        femaleTextView.setTextColor(colorFont3);
                        maleImageView.setImageResource(R.drawable.male_icon_focus);
                        femaleImageView.setImageResource(R.drawable.female_icon_unfocus);
                    }
                });
               femaleButton.setOnClickListener(new OnClickListener(){
                    
                    @Override
                    public void onClick(View v) {
                        view.setTag(Integer.valueOf(2));
                        femaleTextView.setTextColor(colorFont1);
                        maleTextView.setTextColor(colorFont3);
                        femaleImageView.setImageResource(R.drawable.female_icon_focus);
                        maleImageView.setImageResource(R.drawable.male_icon_unfocus);
                    }
                });
               EditText edit = (EditText)view.findViewById(R.id.nickname);
               edit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // Any edit of the nickname restores the original title text and colour,
                    // clearing an error message shown there earlier.
                    @Override
                    public void afterTextChanged(Editable s) {
                        TextView title = (TextView)view.findViewById(R.id.edit_profile_title);
                        title.setTextColor(activity.getResources().getColor(R.color.font_1));
                        title.setText(resId);
                    }
                });
               view.findViewById(R.id.confirm).setOnClickListener(
                       new OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                // Without a tag, because neither button was pressed and no sex was
                                // preselected, -1 is sent on and isSexValid rejects it.
                                int sex = -1;
                                Object sexTag = view.getTag();
                                if (sexTag instanceof Integer) {
                                    sex = ((Integer)sexTag).intValue();
                                }
                                EditText edit = (EditText)view.findViewById(R.id.nickname);
                                // Validation and the request both happen from here; an invalid
                                // nickname or sex only produces a toast and leaves the dialog
                                // open.
                                startCheckNicknameAndSexValidFlow(activity, sex, edit.getText().toString(), listener);
                                
                            }
                                
                            });
               view.findViewById(R.id.close_button).setOnClickListener(
                       new OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                         
                     });
               // The listener must receive the view before any status is reported, since its
               // callbacks look up widgets inside it.
               listener.setContentView(view);
               dialog.setContentView(view);
               // With cancel disabled, back and outside touches do not close the dialog on their
               // own; the key listener below dismisses it explicitly on back.
               dialog.setCancelable(false);
               dialog.show();
               dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
         
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // Dismisses only on key release so a single back press closes it once;
                        // returning false leaves the event unconsumed.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            dialog.dismiss();
                        }
                    }
                    return false;
                }
            });
            }});
    }
    
    /**
     * Nickname-only path: validation failures show a toast and no request is sent.
     */
    public static void startCheckNicknameValidFlow(final CommonActivity activity, final String newNickname, final EditProfileFlowListener listener) {
        if (isNicknameValid(activity, newNickname)) {
            updateNickname(newNickname, listener);
        }
    }
    
    public static void startCheckNicknameAndSexValidFlow(final CommonActivity activity,
    final int sex, final String newNickname,
    final EditProfileFlowListener listener) {
        // The && short-circuits, so when the nickname is rejected the sex check and its toast are
        // skipped and the user sees one message at a time.
        if (isNicknameValid(activity, newNickname) && isSexValid(activity, sex)) {
            updateNicknameAndGender(newNickname, sex, listener);
        }
    }

    /**
     * Returns true only after three checks pass in order: non-blank after trimming, accepted by
     * NickNameValidator, and accepted by TextUtil.checkNickNameLength; the first two failures each
     * show their own toast.
     */
    private static boolean isNicknameValid(final CommonActivity activity, final String newNickname) {
        boolean result = false;
        if (newNickname == null || newNickname.trim().length() == 0) {
            ViewUtil.showToastMessage(activity, R.string.not_set_nickname_yet);
        } else {
            NickNameValidator validator = new NickNameValidator();
            if (!validator.isValid(newNickname)) {
                ViewUtil.showToastMessage(activity, R.string.nickname_not_valid);
            } else {
                if (TextUtil.checkNickNameLength(newNickname, activity)) {
                    result = true;
                }
            }
        }
        return result;
    }
    
    private static boolean isSexValid(final CommonActivity activity, final int sex) {
        boolean valid = true;
        // Any negative value, such as the -1 used when no sex was chosen, is rejected; 0 and
        // larger pass.
        if (sex < 0) {
            valid = false;
            ViewUtil.showToastMessage(activity, R.string.register_choose_gender);
        }
        return valid;
    }
    
    /**
     * Checks in order: blank input, equality with the old number after trimming the new one, and
     * then format; only the first failing check shows a toast, e.g. a new value " 123" with old
     * "123" shows the same-number tip.
     */
    public static boolean isMobilePhoneValid(CommonActivity activity, String newPhoneNumber,String oldPhoneNumber) {
        boolean result = false;
        if (newPhoneNumber == null || newPhoneNumber.trim().length() == 0) {
            ViewUtil.showToastMessage(activity, R.string.ptn_is_null);
        } else if(oldPhoneNumber.equals(newPhoneNumber.trim())){
            ViewUtil.showToastMessage(activity, R.string.phonenum_is_same_tip);
        } else if(!TextUtil.isValidPtn(newPhoneNumber.trim())){
            ViewUtil.showToastMessage(activity, R.string.mobile_error_tip);
        } else{
            result = true;
        }
        return result;
    }
    
    /**
     * The nickname is sent as given, without trimming; "nickName" is the request key.
     */
    private static void updateNickname(final String nickname, final EditProfileFlowListener listener) {
        Map <String, Object>args = new HashMap<String, Object>();
        args.put("nickName", nickname);
        // START is reported before the request is queued so the listener can show progress while
        // it runs.
        listener.notifyEditProfileFlowStatus(EDIT_PROFILE_START, null);
        ChangeUserProfileRequest request = new ChangeUserProfileRequest(args);

        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                // HTTP 200 does not guarantee success: the parsed body decides between storing the
                // change and reporting the server's own status via editProfileFailed.
                if (response.getStatus() == 200) {
                    ChangeUserProfileResponse changeProfileResponse = new ChangeUserProfileResponse(response);
                    if (changeProfileResponse.isSuccess()) {
                        // The local copy is updated before SUCCESS is sent, so the listener sees
                        // the new nickname in the account.
                        storeNewNickname(nickname);
                        listener.notifyEditProfileFlowStatus(EDIT_PROFILE_SUCCESS, changeProfileResponse.getScoreRecordList());
                    } else {
                        listener.editProfileFailed(changeProfileResponse.getStatus());
                    }
                } else {
                    listener.notifyEditProfileFlowStatus(EDIT_PROFILE_FAIL, null);
                }
            }

        });
    
    }
    
    private static void updateNicknameAndGender(final String nickname, final int sex, final EditProfileFlowListener listener) {
        Map <String, Object>args = new HashMap<String, Object>();
        args.put("nickName", nickname);
        // Sex is boxed as an Integer under "sex", alongside the nickname, in the same single
        // request.
        args.put("sex", Integer.valueOf(sex));
        listener.notifyEditProfileFlowStatus(EDIT_PROFILE_START, null);
        ChangeUserProfileRequest request = new ChangeUserProfileRequest(args);

        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                if (response.getStatus() == 200) {
                    ChangeUserProfileResponse changeProfileResponse = new ChangeUserProfileResponse(response);
                    if (changeProfileResponse.isSuccess()) {
                        // Both fields are written locally only after the server reports success; a
                        // failure leaves the cached user info unchanged.
                        storeNewNicknameAndSex(nickname, sex);
                        listener.notifyEditProfileFlowStatus(EDIT_PROFILE_SUCCESS, changeProfileResponse.getScoreRecordList());
                    } else {
                        listener.editProfileFailed(changeProfileResponse.getStatus());
                    }
                } else {
                    listener.notifyEditProfileFlowStatus(EDIT_PROFILE_FAIL, null);
                }
            }

        });
    }
    
    /**
     * Does nothing when the account, its bean or its user info is missing; otherwise it sets the
     * nickname, persists through ContextManager.store() and pushes the updated bean to the moments
     * manager.
     */
    private static void storeNewNickname(String newNickname) {
        Account account = ContextManager.getInstance().getAccount();
        if (account != null 
        		&& account.getAccountBean() != null
                && account.getAccountBean().getUserInfo() != null) {
            UserInfoBean userInfoBean = account.getAccountBean().getUserInfo();
            userInfoBean.setNickName(newNickname);
            ContextManager.getInstance().store();
            TTXMomentsManager.getInstance().updateUserInfo(userInfoBean);
            
        }
    }
    
    private static void storeNewNicknameAndSex(String newNickname, int sex) {
        Account account = ContextManager.getInstance().getAccount();
        if (account != null && account.getAccountBean() != null
                && account.getAccountBean().getUserInfo() != null) {
            UserInfoBean userInfoBean = account.getAccountBean().getUserInfo();
            userInfoBean.setNickName(newNickname);
            userInfoBean.setSex(sex);
            ContextManager.getInstance().store();
            TTXMomentsManager.getInstance().updateUserInfo(userInfoBean);
        }
    }

    /**
     * Writes the number into the cached user info and persists it; the moments manager is not
     * updated here.
     */
    public static void storeMobilePhone(String newMobilePhone) {
        Account account = ContextManager.getInstance().getAccount();
        if (account != null && account.getAccountBean() != null
                && account.getAccountBean().getUserInfo() != null) {
            UserInfoBean userInfoBean = account.getAccountBean().getUserInfo();
            userInfoBean.setMobile(newMobilePhone);
            ContextManager.getInstance().store();
        }
    }

    /**
     * A status that maps to 0 shows no toast.
     */
    public static void showFailMessage(final CommonActivity activity, final String status) {
        int resId = getFailMessageResId(status);
        if (resId != 0) {
            ViewUtil.showToastMessage(activity, resId);
        }
    }

    /**
     * Maps a server status string to a message; "6" and "11" keep reserved_word, and any status
     * outside the listed ones, including null, returns 0.
     */
    public static int getFailMessageResId(final String status) {
        int resId = R.string.reserved_word;
        if ("2".equals(status)) {
            resId = R.string.register_email_nickname_duplicate;
        } else if ("3".equals(status)) {
            resId = R.string.duplicate_mail;
        } else if ("4".equals(status)) {
            resId = R.string.duplicate_nickname;
        } else if ("5".equals(status)) {
            resId = R.string.nickname_not_valid;
        } else if ("6".equals(status)) {
            // keeps reserved_word
        } else if ("8".equals(status)) {
            resId = R.string.duplicate_phone;
        } else if ("9".equals(status)) {
            resId = R.string.register_phone_nickname_duplicate;
        } else if ("10".equals(status)) {
            resId = R.string.email_address_duplicate;
        } else if ("11".equals(status)) {
            // keeps reserved_word
        } else if ("12".equals(status)) {
            resId = R.string.verify_code_error;
        } else {
            resId = 0;
        }
        return resId;
    }
    
    /**
     * Called by the default listener after a successful change, so a caller can continue with its
     * next step.
     */
    public static interface EditProfileFlowCallback {
        public void handleNextFlow();
    }
    
    /**
     * Contract used by the flow: setContentView first, then START, then exactly one of SUCCESS,
     * FAIL or editProfileFailed for each request sent.
     */
    public static interface EditProfileFlowListener {

        public void notifyEditProfileFlowStatus(final int status, List<ScoreRecordBean> scores);
        public void editProfileFailed(final int status);
        public void setContentView(View view);
    }
}
