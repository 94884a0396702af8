/*
 * Changes the account password. The current and new passwords are checked locally, then a
 * ChangePasswordRequest is sent through NetworkTask with this activity as the IActionListener, so
 * the response comes back to actionFinished. The "oldpassword" intent extra supplies the value the
 * new password must differ from. Success shows a message and closes the screen; failure shows a
 * message and leaves the fields in place for another try.
 */
package com.zenvetix.ttx.module.editprofile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.ChangePasswordRequest;
import com.zenvetix.ttx.network.protocal.ChangePasswordResponse;
import com.zenvetix.ttx.util.PasswordValidator;
import com.zenvetix.ttx.util.ViewUtil;

public class ChangePasswordActivity extends CommonActivity implements
        IActionListener {
    /**
     * Taken from the "oldpassword" extra and used only to reject a new password equal to it.
     */
    private String oldPasword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_change_password);
        oldPasword = getIntent().getStringExtra("oldpassword");
        ViewUtil.setScreenTitle(this, R.string.change_password);

        final EditText currentPwdText = (EditText)this.findViewById(R.id.current_password);
        currentPwdText.setText("");
        currentPwdText.requestFocus();
        // Shows the soft keyboard on the current-password field 100 ms later, in a runnable posted
        // to the view.
        currentPwdText.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                InputMethodManager inputMgr = (InputMethodManager)ChangePasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(currentPwdText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
        
        final EditText newPwdText = (EditText) findViewById(R.id.new_password);

        Button sendNewPwd = (Button) findViewById(R.id.modify_button);
        sendNewPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentPwd = currentPwdText.getEditableText().toString();
                // Trimming rejects whitespace-only input such as three spaces, but the untrimmed
                // text is what gets sent.
                if (currentPwd == null || currentPwd.trim().length() == 0) {
                    Toast.makeText(ChangePasswordActivity.this,
                            getString(R.string.enter_your_current_password),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                String newPwd = newPwdText.getEditableText().toString();
                if (newPwd == null || newPwd.trim().length() == 0) {
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.enter_your_new_password),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // An exact, case-sensitive comparison against the extra, not against the typed
                // current password.
                if (oldPasword.equals(newPwd)) {
                    Toast.makeText(ChangePasswordActivity.this,
                            getString(R.string.password_is_same_tip),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Remaining rules on the new password come from PasswordValidator; any rejection
                // shows the new_password_at_least_6_digits message.
                PasswordValidator passwordValidator = new PasswordValidator();
                if (!passwordValidator.isValid(newPwd)) {
                    Toast.makeText(ChangePasswordActivity.this,
                            getString(R.string.new_password_at_least_6_digits),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The loading indicator stays up until actionFinished dismisses it, whatever the
                // outcome.
                showLoading();
                changePassword(currentPwd, newPwd);
            }
        });
    }

    protected void changePassword(String currentPwd, String newPwd) {
        ChangePasswordRequest request = new ChangePasswordRequest(currentPwd,
                newPwd);
        NetworkTask.execute(request, this);
    }

    /**
     * The response is wrapped in ChangePasswordResponse, and its isSuccess result picks the
     * message and whether the screen closes.
     */
    @Override
    public void actionFinished(HttpRequest request, HttpResponse response) {
        this.dismissLoading();
        ChangePasswordResponse changePasswordResponse = new ChangePasswordResponse(
                response);
        boolean issucceeded = changePasswordResponse.isSuccess();
        if (issucceeded) {
            EditText newPwdText = (EditText) findViewById(R.id.new_password);
            newPwdText.getEditableText().toString();
            showMessageOnUiThread(this, getString(R.string.change_pwd_successfully));
            // Finishes only on success, without setting a result for the caller.
            this.finish();
        } else {
            showMessageOnUiThread(this, getString(R.string.change_pwd_failed));
        }
    }
}
