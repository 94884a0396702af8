/*
 * Collects a nickname and hands it to EditProfileFlowUtil.startCheckNicknameValidFlow, reacting to
 * the status the flow reports through its listener. The boolean "issetnickname" extra chooses set
 * or change wording for the title, hint and button. On success the submitted nickname is returned
 * to the caller in a "nickname" extra with RESULT_OK. Loading and network-error statuses show or
 * hide the indicator, and failures pass the numeric status as text to showFailMessage.
 */
package com.zenvetix.ttx.module.editprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.EditProfileFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;

import java.util.List;

public class ChangeNickNameActivity extends CommonActivity {
    private EditText newNickNameText;
    private Button sendNickname;
    /**
     * Captured on click, so the success branch returns exactly the text that was submitted for
     * checking.
     */
    private String newNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_change_nickname);
        this.newNickNameText = (EditText) findViewById(R.id.nickname);
        this.sendNickname = (Button) findViewById(R.id.modify_button);
        // Reads the extra from getExtras(); a true value selects the first-time wording.
        boolean isSetNickName = getIntent().getExtras().getBoolean("issetnickname");
        if (isSetNickName) {
            ViewUtil.setScreenTitle(this, R.string.set_nickname);
            this.newNickNameText.setHint(R.string.add_nickname_hint);
            this.sendNickname.setText(R.string.add_nickname_btn);
        } else {
            ViewUtil.setScreenTitle(this, R.string.change_nickname);
            this.newNickNameText.setHint(R.string.modify_nickname_hint);
            this.sendNickname.setText(R.string.modify_nickname_btn);
        }

        this.newNickNameText.setText("");
        this.newNickNameText.requestFocus();
        // Asks for the soft keyboard on the focused field 100 ms later, in a runnable posted to
        // the view after onCreate has returned.
        this.newNickNameText.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputMgr = (InputMethodManager) ChangeNickNameActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(newNickNameText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);

        this.sendNickname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The raw text is passed on untrimmed; any validity rules are applied inside the
                // flow util.
                newNickName = newNickNameText.getEditableText().toString();
                EditProfileFlowUtil.startCheckNicknameValidFlow(ChangeNickNameActivity.this, newNickName, new EditProfileFlowUtil.EditProfileFlowListener() {

                    @Override
                    public void notifyEditProfileFlowStatus(int action, List<ScoreRecordBean> scoreRecordList) {
                        // 0: loading, 1: succeeded, 2: network error
                        switch (action) {
                            case 0:
                                ChangeNickNameActivity.this.showLoading();
                                break;
                            case 1:
                                ViewUtil.showToastMsgWithImage(ChangeNickNameActivity.this,
                                        R.string.change_nickname_successfully, R.drawable.ok_icon, scoreRecordList);
                                ChangeNickNameActivity.this.dismissLoading();
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // The caller reads the new nickname from this "nickname" key.
                                bundle.putString("nickname", newNickName);
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            case 2:
                                ChangeNickNameActivity.this.dismissLoading();
                                ViewUtil.showNetworkErrorMessage(ChangeNickNameActivity.this);
                                break;
                        }
                    }

                    @Override
                    public void editProfileFailed(int errorStatus) {
                        ChangeNickNameActivity.this.dismissLoading();
                        // The numeric error status is converted to a string for showFailMessage;
                        // for example, status 3 becomes "3".
                        EditProfileFlowUtil
                                .showFailMessage(ChangeNickNameActivity.this, String.valueOf(errorStatus));
                    }

                    // Listener hook left empty; this screen keeps its own layout.
                    @Override
                    public void setContentView(View contentView) {
                    }
                });
            }

        });
    }
}
