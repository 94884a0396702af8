/*
 * Lets the user pick male or female, highlighting the chosen option, and saves the choice as a
 * profile change. genderSelected records the choice, with 1 for male, 2 for female and 0 for none.
 * The submit button copies it into sex and sends a ChangeUserProfileRequest carrying the account's
 * own UserInfoBean, with sex changed in place. The activity is its own IActionListener: on success
 * it stores the bean, returns extra "gender" and finishes, and on failure it restores the previous
 * sex on the bean and stays open.
 */
package com.zenvetix.ttx.module.editprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;

public class ChangeGenderActivity extends CommonActivity implements IActionListener {

    private LinearLayout maleLayout;

    private LinearLayout femaleLayout;

    /**
     * Stays 0 until it is preselected from the stored sex or set by a tap.
     */
    private int genderSelected;

    private Button reSetBtn;

    /**
     * Starts as the account's stored sex and is overwritten with genderSelected on submit; it is
     * the value sent and returned as "gender".
     */
    private int toX, sex;

    /**
     * The same object the account holds, kept so actionFinished can store it on success or roll
     * back its sex on failure.
     */
    private  UserInfoBean userInfoBean;

    /**
     * Sex before the last submit overwrote it, used only for rollback.
     */
    private int previousSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_gender);
        // The Intent must carry extras; a missing "issetgender" key reads as false and gives the
        // modify wording.
        Bundle bundle = getIntent().getExtras();
        ImageView backImageView = (ImageView) findViewById(R.id.common_back);
        reSetBtn = (Button) findViewById(R.id.modify_button);
        boolean isSetGender = bundle.getBoolean("issetgender");
        if (isSetGender) {
            ViewUtil.setScreenTitle(this, R.string.choose_sex_title);
            reSetBtn.setText(R.string.choose_sex_btn);
        } else {
            ViewUtil.setScreenTitle(this, R.string.modify_sex_title);
            reSetBtn.setText(R.string.modify_sex_btn);
        }
        maleLayout = (LinearLayout) findViewById(R.id.male);
        femaleLayout = (LinearLayout) findViewById(R.id.female);
        final TextView nicknameTextView = (TextView) findViewById(R.id.nickname);
        final TextView maleTextView = (TextView) findViewById(R.id.male_text);
        final TextView femaleTextView = (TextView) findViewById(R.id.female_text);
        final ImageView maleImageView = (ImageView) findViewById(R.id.male_image);
        final ImageView femaleImageView = (ImageView) findViewById(R.id.female_image);
        final int colorFont1 = this.getResources().getColor(R.color.font_1);
        final int colorFont3 = this.getResources().getColor(R.color.font_3);
        // Account and user info are dereferenced without null checks here, unlike in
        // getNewUserProfile.
        Account account = ContextManager.getInstance().getAccount();
        sex = account.getAccountBean().getUserInfo().getSex();
        // Any stored value other than 1 or 2 leaves both options unhighlighted and genderSelected
        // at 0, so submitting without a tap shows the choose-gender prompt.
        if (2 == sex) {
            genderSelected = 2;
            femaleLayout.setBackgroundResource(R.drawable.common_round_bg_none_solid);
            maleLayout.setBackgroundDrawable(null);
            femaleTextView.setTextColor(colorFont1);
            maleTextView.setTextColor(colorFont3);
            femaleImageView.setImageResource(R.drawable.female_icon_focus);
            maleImageView.setImageResource(R.drawable.male_icon_unfocus);
        } else if (1 == sex) {
            genderSelected = 1;
            maleLayout.setBackgroundResource(R.drawable.common_round_bg_none_solid);
            femaleLayout.setBackgroundDrawable(null);
            maleTextView.setTextColor(colorFont1);
            femaleTextView.setTextColor(colorFont3);
            maleImageView.setImageResource(R.drawable.male_icon_focus);
            femaleImageView.setImageResource(R.drawable.female_icon_unfocus);
        }

        maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderSelected = 1;
                maleLayout.setBackgroundResource(R.drawable.common_round_bg_none_solid);
                femaleLayout.setBackgroundDrawable(null);
                maleTextView.setTextColor(colorFont1);
                femaleTextView.setTextColor(colorFont3);
                maleImageView.setImageResource(R.drawable.male_icon_focus);
                femaleImageView.setImageResource(R.drawable.female_icon_unfocus);
            }
        });

        femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderSelected = 2;
                femaleLayout.setBackgroundResource(R.drawable.common_round_bg_none_solid);
                maleLayout.setBackgroundDrawable(null);
                femaleTextView.setTextColor(colorFont1);
                maleTextView.setTextColor(colorFont3);
                femaleImageView.setImageResource(R.drawable.female_icon_focus);
                maleImageView.setImageResource(R.drawable.male_icon_unfocus);
            }
        });

        reSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = genderSelected;
                // A zero selection sends nothing; only 1 or 2 reach the network.
                if (sex == 0) {
                    ViewUtil.showToastMessage(ChangeGenderActivity.this, R.string.register_choose_gender);
                } else {
                    showLoading();
                    updateUserProfile();
                }
            }
        });
        WindowManager manage = getWindowManager();
        Display display = manage.getDefaultDisplay();
        int viewWidth = display.getWidth();
    }

    protected void updateUserProfile(){
        // The bean is kept in a field because the response arrives later in actionFinished.
        userInfoBean = this.getNewUserProfile();
        ChangeUserProfileRequest request = new ChangeUserProfileRequest(userInfoBean);
        NetworkTask.execute(request, this);
    }

    private UserInfoBean getNewUserProfile(){
        Account account = ContextManager.getInstance().getAccount();
        UserInfoBean newUserInfoBean = null;
        if (account != null) {
            // No copy is made, so setSex changes the cached profile before the server answers. For
            // example, with stored 1 and a pick of 2, previousSex becomes 1 and the bean holds 2
            // until a failure sets it back to 1.
            newUserInfoBean = account.getAccountBean().getUserInfo();
            previousSex = newUserInfoBean.getSex();
            newUserInfoBean.setSex(sex);
        }
        // Returns null when there is no account, and that null is passed straight into the
        // request.
        return newUserInfoBean;
    }

    /**
     * Writes the bean back into the account, re-registers the account with ContextManager, then
     * pushes the bean to the moments manager.
     */
    private void storeNewAccount(UserInfoBean userInfoBean) {
        Account account = ContextManager.getInstance().getAccount();
        if (account != null && userInfoBean != null) {
            account.getAccountBean().setUserInfo(userInfoBean);
            ContextManager.getInstance().setAccount(account);
            TTXMomentsManager.getInstance().updateUserInfo(userInfoBean);
        }
    }

    @Override
    public void actionFinished(HttpRequest request, HttpResponse response) {
        dismissLoading();
        ChangeUserProfileResponse changeUserProfileResponse = new ChangeUserProfileResponse(response);
        if (changeUserProfileResponse.isSuccess()) {
            // The success toast also gets the response's score record list.
            ViewUtil.showToastMsgWithImage(this, R.string.modify_sex_successfully, R.drawable.ok_icon,
                    changeUserProfileResponse.getScoreRecordList());
            storeNewAccount(userInfoBean);
            Intent i = new Intent();
            Bundle b = new Bundle();
            b.putInt("gender", sex);
            i.putExtras(b);
            setResult(RESULT_OK, i);
            finish();
        } else {
            // Undoes the in-place change from getNewUserProfile, so the cached profile matches the
            // server again; the screen stays open for another try.
            if (userInfoBean != null) {
                userInfoBean.setSex(previousSex);
            }
            String str = (String) getText(R.string.modify_sex_failed);
            showMessageOnUiThread(this, str);
        }
    }
}
