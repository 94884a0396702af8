/*
 * Binds a mobile phone number to a new account in two steps: the user requests a verification code
 * for the entered number, then submits the code, which the server checks before the account is
 * created. Three network requests run through NetworkTask with callbacks: sending the code,
 * checking it, and creating the account; a successful check chains straight into account creation.
 * The phone, verifyCode and isVerified fields carry state between the click handlers and the
 * callbacks. A countdown timer keeps the send button disabled while a code is pending. On success
 * the phone is stored and the activity finishes with RESULT_OK.
 */
package com.zenvetix.ttx.module.editprofile;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CheckVerifyCodeRequest;
import com.zenvetix.ttx.network.protocal.CheckVerifyCodeResponse;
import com.zenvetix.ttx.network.protocal.CreateAccountRequest;
import com.zenvetix.ttx.network.protocal.CreateAccountResponse;
import com.zenvetix.ttx.network.protocal.SendVerifyCodeRequest;
import com.zenvetix.ttx.network.protocal.SendVerifyCodeResponse;
import com.zenvetix.ttx.util.EditProfileFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.VerifyCodeResponseBean;

public class BindPhoneActivity extends CommonActivity {

    /**
     * 90,000 ms, so the countdown on the send button starts near 90 seconds and moves in 1,000 ms
     * ticks.
     */
    private static final int TOTAL_COUNT_DOWN_TIME = 60 * 1500;

    private EditText mobilePhone;

    private EditText confirmNumber;

    private TextView sendConfirmNumber;

    /**
     * Created once and restarted on each send; the same instance is cancelled when the server
     * answers with status 2.
     */
    private CustomizeTimeCounter timeCounter;

    private String phone;

    private String verifyCode;

    /**
     * True once the server has accepted the code for the current phone; reset on every send and
     * whenever the submitted phone differs from the stored one.
     */
    private boolean isVerified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone);
        
        ViewUtil.setScreenTitle(this, R.string.mobile_phone_hint);
     
        mobilePhone = (EditText) findViewById(R.id.mobile_phone);
        confirmNumber = (EditText) findViewById(R.id.verify_code);
        sendConfirmNumber = (TextView) findViewById(R.id.send_confirm_number_button);
        timeCounter = new CustomizeTimeCounter(TOTAL_COUNT_DOWN_TIME, 1000);
        sendConfirmNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the phone field, which is set only in the submit handler.
                String phone = mobilePhone.getText().toString();
                if (EditProfileFlowUtil.isMobilePhoneValid(
                        BindPhoneActivity.this, phone, "")) {
                    isVerified = false;
                    // The timer starts before the request so the button is locked at once;
                    // onFinish is what re-enables it.
                    timeCounter.start();
                    sendVerifyCode(phone);
                    sendConfirmNumber.setEnabled(false);
                }
            }
        });
        ((TextView) findViewById(R.id.button_text)).setText(R.string.submit);
        findViewById(R.id.login_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String enteredPhone = mobilePhone.getText().toString();
                        // Changing the number after a successful check drops the verification, so
                        // the new number must be checked again. On the first submit the field is
                        // null and equals returns false, which just keeps isVerified false.
                        if (!enteredPhone.equals(phone)) {
                            isVerified = false;
                        }
                        phone = enteredPhone;
                        verifyCode = confirmNumber.getText().toString();
                        if (EditProfileFlowUtil.isMobilePhoneValid(
                                BindPhoneActivity.this, phone, "")) {
                            if (verifyCode != null
                                    && verifyCode.length() != 0) {
                                // After a code has been verified, a repeated submit with the
                                // same phone skips the check and goes straight to account
                                // creation.
                                if (isVerified) {
                                    createAccount();
                                } else {
                                    checkVerifyCode();
                                }
                            } else {
                                // An empty code shows this toast instead of making any request.
                                ViewUtil.showToastMessage(
                                        BindPhoneActivity.this,
                                        R.string.phone_register_confirm_title);
                            }
                        } 
                    }
                });
    }

    private void sendVerifyCode(String phone) {
        SendVerifyCodeRequest request = new SendVerifyCodeRequest(phone, false);
        NetworkTask.execute(request, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request,
                    HttpResponse response) {
                SendVerifyCodeResponse sendVerifyCodeResponse = new SendVerifyCodeResponse(
                        response);
                VerifyCodeResponseBean verifyCodeResponse = sendVerifyCodeResponse
                        .getVerifyCodeResponse();
                // Status 0 or a missing response bean shows a network error but leaves the
                // countdown running, so the button stays locked until it ends. Statuses other than
                // 0 and 2 change nothing here.
                if (verifyCodeResponse == null
                        || verifyCodeResponse.getStatus() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            ViewUtil.showNetworkErrorMessage(BindPhoneActivity.this);
                        }
                    });
                } else if (verifyCodeResponse != null
                        && verifyCodeResponse.getStatus() == 2) {
                    // Status 2 is answered with the duplicate_phone message; the timer is
                    // cancelled and the button restored at once, since CountDownTimer.cancel does
                    // not call onFinish.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeCounter.cancel();
                            sendConfirmNumber
                                    .setText(R.string.send_confirm_number);
                            sendConfirmNumber.setEnabled(true);
                            ViewUtil.hideSoftKeyboard(BindPhoneActivity.this,
                                    confirmNumber);
                            ViewUtil.showToastMessage(
                                    BindPhoneActivity.this,
                                    R.string.duplicate_phone);
                        }
                    });
                }
            }
        });
    }

    protected void checkVerifyCode() {
        // The loading indicator shown here is dismissed by this callback on failure, or by
        // createAccount's callback on success.
        showLoading();
        CheckVerifyCodeRequest checkVerifyCodeRequest = new CheckVerifyCodeRequest(
                phone, CheckVerifyCodeRequest.TYPE_PHONE, verifyCode);
        NetworkTask.execute(checkVerifyCodeRequest, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request,
                    HttpResponse response) {
                // Any HTTP status other than 200 is treated as a network error.
                if (response.getStatus() == 200) {
                    CheckVerifyCodeResponse checkVerifyCodeResponse = new CheckVerifyCodeResponse(
                            response);
                    if (checkVerifyCodeResponse.isSucceed()) {
                        // The return below skips dismissLoading, so the indicator stays up across
                        // the chained account request.
                        isVerified = true;
                        createAccount();
                        return;
                    } else {
                        ViewUtil.showToastMessage(BindPhoneActivity.this,
                                R.string.verify_code_error);
                    }
                } else {
                    ViewUtil.showNetworkErrorMessage(BindPhoneActivity.this);
                }
                dismissLoading();
            }
        });
    }

    private void createAccount() {
        // The account is created with only the phone filled in; the request's other two arguments
        // are null.
        CreateAccountRequest request = new CreateAccountRequest(null, phone,
                null);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request,
                    HttpResponse response) {
                if (response.getStatus() == 200) {
                    CreateAccountResponse serverResponse = new CreateAccountResponse(
                            response);
                    // Both the general success flag and the account creation flag must be set;
                    // otherwise the response's status goes to showFailMessage.
                    if (serverResponse.isSucced()
                            && serverResponse.isCreateAccountSucced()) {
                        EditProfileFlowUtil.storeMobilePhone(phone);
                        setResult(Activity.RESULT_OK, null);
                        finish();
                    } else {
                        EditProfileFlowUtil.showFailMessage(
                                BindPhoneActivity.this, serverResponse.getStatus());
                    }
                } else {
                    ViewUtil.showNetworkErrorMessage(BindPhoneActivity.this);
                }
                dismissLoading();
            }
        });
    }

    /**
     * Drives the send button's label: each tick shows the remaining whole seconds, and the end
     * re-enables the button with the resend text.
     */
    class CustomizeTimeCounter extends CountDownTimer {

        public CustomizeTimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendConfirmNumber.setText(R.string.re_send_confirm_number);
            sendConfirmNumber.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 89,500 ms left shows as 89.
            sendConfirmNumber.setText(getString(R.string.repeat_send_verify_code)
                    + "(" + millisUntilFinished / 1000 + getString(R.string.common_time_second) + ")");
        }
    }
}
