/*
 * Runs the step where the user types a five-digit code sent to a phone number, then carries out
 * whichever flow launched the screen: changing the account's number, binding a number, matching
 * phone contacts, or plain sign-up. onCreate reads the launch flags, wires the code field and the
 * two buttons, and starts a 90-second countdown. The confirm button sends the code to
 * checkVerifyCode, and actionFinished picks the follow-up request from the flags. Every branch
 * shares the inherited ptn, password, nickname and city values and updates the signed-in account
 * through ContextManager.
 */
package com.zenvetix.ttx.module.register.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.app.DeviceInfo;
import com.zenvetix.ttx.module.friends.search.AddrBookManager;
import com.zenvetix.ttx.module.register.CommonRegisterActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.ChangePTNRequest;
import com.zenvetix.ttx.network.protocal.ChangePTNResponse;
import com.zenvetix.ttx.network.protocal.CheckVerifyCodeRequest;
import com.zenvetix.ttx.network.protocal.CheckVerifyCodeResponse;
import com.zenvetix.ttx.network.protocal.CreateAccountRequest;
import com.zenvetix.ttx.network.protocal.CreateAccountResponse;
import com.zenvetix.ttx.network.protocal.EmailRegisterRequest;
import com.zenvetix.ttx.network.protocal.EmailRegisterResponse;
import com.zenvetix.ttx.network.protocal.SendVerifyCodeRequest;
import com.zenvetix.ttx.network.protocal.SendVerifyCodeResponse;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.EditProfileFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.protocol.beans.VerifyCodeResponseBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.Map;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class PhoneRegisterVerifyActivity extends CommonRegisterActivity implements IActionListener {
    /**
     * Countdown length in milliseconds (90 s); the timer ticks once per 1000 ms, so the label
     * counts down from about 90 to 1.
     */
    private static final int TOTAL_COUNT_DOWN_TIME = 90 * 1000;
    /**
     * The two buttons take turns: completeConfirm is shown while the countdown runs or after the
     * user types, and reSendConfirmNumber is shown only once the countdown ends.
     */
    private LinearLayout reSendConfirmNumber, completeConfirm;
    private CustomizeTimeCounter timeCounter;
    /**
     * Flags from the launch extras that pick the branch in actionFinished; they are tested in the
     * order change, sync, bind, and when none is set the screen does a plain sign-up.
     */
    boolean isFromChangePhoneNumber = false, isFromBindPhoneNumber = false, isFromSyncContact = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, all flags stay false and ptn keeps whatever value it already has, which
        // gives the registration path.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromChangePhoneNumber = bundle.getBoolean("isFromChangePhoneNumber");
            isFromBindPhoneNumber = bundle.getBoolean("isFromBindPhoneNumber");
            if (isFromChangePhoneNumber || isFromBindPhoneNumber) {
                ptn = bundle.getString("ptn");
                // The change and bind flows need a signed-in account here, because the password is
                // read from the current account without a null check.
                password = ContextManager.getInstance().getAccount().getAccountBean().getPassword();
            }

            isFromSyncContact = bundle.getBoolean("isFromSyncContact");
            if (isFromSyncContact) {
                // The contact-sync flow takes only the number; its ChangePTNRequest below is built
                // without a password.
                ptn = bundle.getString("ptn");
            }
        }

        setContentView(R.layout.new_phone_register_confirm);
        ImageView backBtn = (ImageView) findViewById(R.id.common_back);
        // The back arrow is hidden, so the screen is left only through the flows below or the
        // system back action.
        backBtn.setVisibility(View.GONE);
        if (isFromSyncContact) {
            ViewUtil.setScreenTitle(this, R.string.phone_contact_match);
        } else {
            ViewUtil.setScreenTitle(this, R.string.phone_register_confirm_title);
        }
        TextView verifyPhoneNum = (TextView) findViewById(R.id.phone_register);
        String pattern = getResources().getString(R.string.verify_phone_register_pattern);
        // The target number is put into the resource pattern, so the user sees which phone the
        // code was sent to.
        String tip = StringUtil.processPattern(pattern, ptn);
        verifyPhoneNum.setText(tip);

        final EditText confirmNum = (EditText) findViewById(R.id.confirm_number);
        confirmNum.requestFocus();
        // The keyboard request runs 100 ms after focus is set instead of straight away, so it
        // happens after the field has been laid out.
        confirmNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(confirmNum, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);

        confirmNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit stops the countdown, so the resend button will not reappear unless the
                // user taps resend. The timer and both layouts are assigned later in onCreate, but
                // this callback only fires on later edits, when they are already set.
                timeCounter.cancel();
                reSendConfirmNumber.setVisibility(View.GONE);
                completeConfirm.setVisibility(View.VISIBLE);
                TextView text = (TextView) completeConfirm.getChildAt(0);
                // Resetting the label drops the "(N s)" suffix that onTick had added.
                text.setText(getString(R.string.complete_confirm));
                // Input is capped at five characters by trimming the last one. For example, typing
                // a sixth digit into "12345" gives "123456", delete(5, 6) brings it back to
                // "12345", and a toast is shown. The delete triggers this callback again, this
                // time with length 5, so nothing more happens.
                if (s.toString().length() > 5) {
                    s.delete(s.toString().length() - 1, s.toString().length());
                    Toast.makeText(PhoneRegisterVerifyActivity.this, R.string.verify_code_error_tip, Toast.LENGTH_SHORT).show();
                }
            }
        });
        completeConfirm = (LinearLayout) findViewById(R.id.complete_confirm);
        reSendConfirmNumber = (LinearLayout) findViewById(R.id.re_send_confirm_number);

        completeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String confirmNumber = confirmNum.getEditableText().toString();
                // The trimmed text must be exactly five characters long, but the untrimmed text is
                // what gets sent to the server.
                if (confirmNumber == null || confirmNumber.trim().length() != 5) {
                    Toast.makeText(PhoneRegisterVerifyActivity.this, R.string.verify_code_error_tip, Toast.LENGTH_SHORT).show();
                } else {
                    // The loading indicator shown here is hidden at the end of actionFinished.
                    showLoading();
                    checkVerifyCode(confirmNumber);
                }
            }
        });

        reSendConfirmNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending restarts the full 90-second countdown and puts the confirm button
                // back.
                reSendConfirmNumber.setVisibility(View.GONE);
                timeCounter.start();
                completeConfirm.setVisibility(View.VISIBLE);
                sendVerifyCode(ptn);
            }
        });

        // The timer is created after the listeners that use it, and before any user edit can reach
        // afterTextChanged.
        timeCounter = new CustomizeTimeCounter(TOTAL_COUNT_DOWN_TIME, 1000);
        timeCounter.start();
    }

    protected void checkVerifyCode(String confirmNumber) {
        // The code is checked against ptn as a phone-type code; the reply arrives in this
        // activity's own actionFinished.
        CheckVerifyCodeRequest checkVerifyCodeRequest = new CheckVerifyCodeRequest(ptn, CheckVerifyCodeRequest.TYPE_PHONE, confirmNumber);
        NetworkTask.execute(checkVerifyCodeRequest, this);
    }

    /**
     * Only the code check reports here; every follow-up request uses its own anonymous listener.
     * UI work is posted with runOnUiThread. Success sends control to one flow chosen by the flags,
     * and failure shows an error tip, which in the sync flow also opens the failure screen.
     */
    @Override
    public void actionFinished(HttpRequest request, HttpResponse response) {
        final CheckVerifyCodeResponse checkVerifyCodeResponse = new CheckVerifyCodeResponse(response);
        if (checkVerifyCodeResponse.isSucceed()) {
            if (isFromChangePhoneNumber) {
                changePhoneNumer();
            } else if (isFromSyncContact) {
                // In the sync flow the number is changed without a password, and on success the
                // local account gets the new number before the success screen opens.
                ChangePTNRequest changePTNRequest = new ChangePTNRequest(ptn);
                NetworkTask.execute(changePTNRequest, new IActionListener() {
                    @Override
                    public void actionFinished(HttpRequest request, HttpResponse response) {
                        // Hides the loading indicator before the result of the number change is
                        // handled.
                        dismissLoading();
                        final ChangePTNResponse changePTNResponse = new ChangePTNResponse(response);
                        if (changePTNResponse != null) {
                            if (changePTNResponse.isSucceed()) {
                                UserInfoBean newUserInfoBean = generateNewUserInfo(ptn);
                                storeNewAccount(newUserInfoBean);
                                Intent intent = new Intent();
                                intent.putExtra("phoneNum", ptn);
                                intent.setClassName(PhoneRegisterVerifyActivity.this, ActivityNames.SYNC_PHONE_CONTACT_SUCCEED);
                                startActivity(intent);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A status of 8 in the change reply is shown as a
                                        // duplicate number and sends the user back to the
                                        // contact-sync screen. Any other failure opens the
                                        // sync-failed screen with the number.
                                        if (changePTNResponse.getChangePTNResponse() != null
                                                && "8".equals(String.valueOf(changePTNResponse.getChangePTNResponse().getStatus()))) {
                                            Toast.makeText(PhoneRegisterVerifyActivity.this, R.string.duplicate_phone, Toast.LENGTH_SHORT).show();
                                            if (isFromSyncContact) {
                                                Intent intent = new Intent();
                                                intent.setClassName(PhoneRegisterVerifyActivity.this, ActivityNames.SYNC_CONTACT);
                                                startActivity(intent);
                                                finish();
                                            }
                                        } else {
                                            Toast.makeText(PhoneRegisterVerifyActivity.this, R.string.confirm_fail, Toast.LENGTH_SHORT).show();
                                            if (isFromSyncContact) {
                                                Intent intent = new Intent();
                                                intent.putExtra("phoneNum", ptn);
                                                intent.setClassName(PhoneRegisterVerifyActivity.this, ActivityNames.SYNC_PHONE_CONTACT_FAILED);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        // Finishing does not wait for the failure runnable posted above; that
                        // runnable still runs later and starts its screen.
                        PhoneRegisterVerifyActivity.this.finish();

                    }
                });
            } else if (isFromBindPhoneNumber) {
                createAccount();
            } else {
                signUp();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PhoneRegisterVerifyActivity.this, R.string.verify_code_error_tips, Toast.LENGTH_SHORT).show();
                    if (isFromSyncContact) {
                        Intent intent = new Intent();
                        intent.putExtra("phoneNum", ptn);
                        intent.setClassName(PhoneRegisterVerifyActivity.this, ActivityNames.SYNC_PHONE_CONTACT_FAILED);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
        // Hides the loading indicator after every branch once the check reply is handled, even
        // when a follow-up request such as signUp is still in flight.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onTransactionFinish(String requestId) {
    }

    private void createAccount() {
        // Binding creates the account record for ptn; the reply is read only when the HTTP status
        // is 200.
        CreateAccountRequest request = new CreateAccountRequest(null, ptn, "");
        NetworkTask.execute(request, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                if (response.getStatus() == 200) {
                    final CreateAccountResponse serverResponse = new CreateAccountResponse(response);
                    // Both the response-level success and the creation-specific success must hold
                    // before the number is stored locally.
                    if (serverResponse.isSucced() && serverResponse.isCreateAccountSucced()) {
                        ViewUtil.showToastMessage(PhoneRegisterVerifyActivity.this, R.string.add_mobile_successfully);
                        UserInfoBean newUserInfoBean = generateNewUserInfo(ptn);
                        storeNewAccount(newUserInfoBean);
                        // The caller gets RESULT_OK with no data; it reads the number from the
                        // updated account, not from an extra.
                        setResult(Activity.RESULT_OK, null);
                        finish();
                    } else {
                        // On failure the server's status is passed through to map it to a message.
                        EditProfileFlowUtil.showFailMessage(PhoneRegisterVerifyActivity.this, serverResponse.getStatus());
                    }
                } else {
                    ViewUtil.showNetworkErrorMessage(PhoneRegisterVerifyActivity.this);

                }
            }
        });
    }

    /*
     * when sign up, update the regist info
     */
    private void signUp() {
        // The device info map is sent as a JSON string together with the number, password and
        // nickname.
        Map<String, String> deviceInfo = DeviceInfo.getInstance().getDeviceInfo();
        EmailRegisterRequest loginRequest = new EmailRegisterRequest(null, ptn, password, nickname,
                JsonSerializer.getInstance().toJson(deviceInfo));
        ClientLogger.logEvent("EVENT_USER_SIGN_UP_BY_PHONE", PhoneRegisterVerifyActivity.this);
        NetworkTask.execute(loginRequest, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                dismissLoading();
                final EmailRegisterResponse loginResponse = new EmailRegisterResponse(response);
                final AccountBean accountBean = loginResponse.getRegisterResponse();
                // A reply with no account bean is shown as a network error, whatever the HTTP
                // status was.
                if (accountBean == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ViewUtil.showNetworkErrorMessage(PhoneRegisterVerifyActivity.this);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String status = loginResponse.getMapStatus();
                            // The map status decides the outcome: "0" shows a failure toast, "1"
                            // or "7" are treated as success, and any other value goes to
                            // showFailMessage.
                            if ("0".equals(status)) {
                                Toast.makeText(PhoneRegisterVerifyActivity.this, R.string.register_failed,
                                        Toast.LENGTH_SHORT).show();
                            } else if ("1".equals(status) || "7".equals(status)) {
                                ClientLogger.logEvent("EVENT_USER_SIGN_UP_SUCCESS", PhoneRegisterVerifyActivity.this);
                                ViewUtil.showToastMessage(PhoneRegisterVerifyActivity.this,
                                        R.string.register_success);
                                String ssoToken = accountBean.getSsoToken();
                                // The SSO token is stored before the account is replaced, so later
                                // requests made by the listeners can use it.
                                ContextManager.getInstance().setSsoToken(ssoToken);
                                long userId = loginResponse.getUserId();
                                // The user info is built from the values entered locally plus the
                                // user id from the server, then attached to the account bean
                                // before it is stored.
                                UserInfoBean userInfoBean = generateUserInfoBean(userId);
                                accountBean.setUserInfo(userInfoBean);
                                storeAccount(accountBean);
                                // The address book is loaded and the login notification is posted
                                // with the new user id only after the account is stored in
                                // ContextManager.
                                AddrBookManager.getInstance().load();
                                TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.login",
                                        new Long(userInfoBean.getUserId()));
                                Intent intent = new Intent();
                                intent.putExtra("nickname", nickname);
                                intent.putExtra("phoneNum", ptn);
                                intent.setClassName(PhoneRegisterVerifyActivity.this,
                                        ActivityNames.NEW_REGISTER_GENDER);
                                // The gender screen's result comes back to onActivityResult, which
                                // ends this screen.
                                startActivityForResult(intent, CommonActivityRequestCode.REQUEST_CODE_REGISTER);
                            } else {
                                EditProfileFlowUtil.showFailMessage(PhoneRegisterVerifyActivity.this, status);
                            }

                        }
                    });
                }

            }
        });
    }

    /**
     * Builds a fresh profile from the inherited city, nickname and ptn values; no other profile
     * fields are set.
     */
    private UserInfoBean generateUserInfoBean(long userId) {
        UserInfoBean userInfo = new UserInfoBean();
        userInfo.setCity(city);
        userInfo.setNickName(nickname);
        userInfo.setMobile(ptn);
        userInfo.setUserId(userId);
        return userInfo;
    }

    /*
     * store the account after registed
     */
    private void storeAccount(AccountBean accountBean) {
        // Wraps the server's account bean and makes it the current account, replacing any earlier
        // one.
        Account account = new Account(accountBean);
        ContextManager.getInstance().setAccount(account);
    }

    protected void changePhoneNumer() {
        // Unlike the sync flow, this request sends the current account's password along with the
        // new number.
        ChangePTNRequest changePTNRequest = new ChangePTNRequest(password, ptn);
        NetworkTask.execute(changePTNRequest, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                dismissLoading();
                final ChangePTNResponse changePTNResponse = new ChangePTNResponse(response);
                if (changePTNResponse != null) {
                    if (changePTNResponse.isSucceed()) {
                        // The success toast also shows the score records returned by the server.
                        ViewUtil.showToastMsgWithImage(PhoneRegisterVerifyActivity.this,
                                R.string.change_ptn_successfully, R.drawable.ok_icon,
                                changePTNResponse.getScoreRecordList());
                        // update the num
                        UserInfoBean newUserInfoBean = generateNewUserInfo(ptn);
                        storeNewAccount(newUserInfoBean);
                        Intent i = new Intent();
                        Bundle b = new Bundle();
                        b.putString("phoneNum", ptn);
                        i.putExtras(b);
                        // The caller gets the new number as the "phoneNum" extra together with
                        // RESULT_OK.
                        setResult(Activity.RESULT_OK, i);
                    } else if (changePTNResponse.getChangePTNResponse() != null
                            && "8".equals(String.valueOf(changePTNResponse.getChangePTNResponse().getStatus()))) {
                        // A status of 8 is reported as a duplicate number; every other failure
                        // gets the generic change-failed message.
                        showMessageOnUiThread(PhoneRegisterVerifyActivity.this,
                                getString(R.string.duplicate_phone));
                    } else {
                        showMessageOnUiThread(PhoneRegisterVerifyActivity.this,
                                getString(R.string.change_ptn_failed));
                    }
                }
                // The screen closes on every outcome, so each failure is reported only through the
                // message shown just before.
                PhoneRegisterVerifyActivity.this.finish();
            }
        });
    }

    /*
     * store the profile after change upload the phone number.
     */
    private void storeNewAccount(UserInfoBean updatedUserInfoBean) {
        // Does nothing when there is no signed-in account or when the profile is null, for example
        // when generateNewUserInfo found no account.
        Account account = ContextManager.getInstance().getAccount();
        if (account != null && updatedUserInfoBean != null) {
            account.getAccountBean().setUserInfo(updatedUserInfoBean);
            ContextManager.getInstance().setAccount(account);
        }
    }

    /*
     * generate a new userinfo bean containing new phone number
     */
    protected UserInfoBean generateNewUserInfo(String newPhoneNumber) {
        // Changes the current account's own user info in place and returns that same object, so
        // the number is already updated before storeNewAccount runs. It returns null when no
        // account is signed in.
        Account account = ContextManager.getInstance().getAccount();
        UserInfoBean newUserInfobean = null;
        if (account != null) {
            newUserInfobean = account.getAccountBean().getUserInfo();
            newUserInfobean.setMobile(newPhoneNumber);
        }
        return newUserInfobean;
    }

    /**
     * Only failure is acted on: a missing reply bean or status 0 hides the loader and shows a
     * network error. On success the running countdown is the only feedback.
     */
    private void sendVerifyCode(final String mobile) {
        SendVerifyCodeRequest request = new SendVerifyCodeRequest(mobile);
        NetworkTask.execute(request, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                SendVerifyCodeResponse sendVerifyCodeResponse = new SendVerifyCodeResponse(response);
                VerifyCodeResponseBean verifyCodeResponse = sendVerifyCodeResponse.getVerifyCodeResponse();
                if (verifyCodeResponse == null || verifyCodeResponse.getStatus() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            ViewUtil.showNetworkErrorMessage(PhoneRegisterVerifyActivity.this);
                        }
                    });
                }
            }
        });
    }

    /**
     * Inner class so its callbacks can reach the outer activity's buttons; the countdown is
     * cancelled as soon as the user edits the code.
     */
    class CustomizeTimeCounter extends CountDownTimer {

        public CustomizeTimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the time runs out, the confirm button is swapped for the resend button.
            completeConfirm.setVisibility(View.GONE);
            reSendConfirmNumber.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            TextView text = (TextView) completeConfirm.getChildAt(0);
            // Whole seconds left, rounded down. For example, 45300 ms left gives 45, so the label
            // shows the confirm text followed by "(45" plus the seconds unit and ")".
            text.setText(getString(R.string.complete_confirm) + "("
                    + (millisUntilFinished / 1000) + getString(R.string.common_time_second) + ")");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Together the two checks end the screen for every result code, passing that code and data
        // back. RESULT_OK matches only the first check and RESULT_CANCELED only the second, while
        // any other code matches both, so setResult and finish run twice with the same values.
        if (resultCode != Activity.RESULT_CANCELED) {
            setResult(resultCode, data);
            finish();
        }
        if (resultCode != Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

}
