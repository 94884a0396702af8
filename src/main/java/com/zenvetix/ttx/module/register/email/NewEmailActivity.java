/*
 * Runs the email sign-up form: email, password and nickname fields, a button that validates them,
 * and handling of the registration reply. Text watchers keep the button enabled only while all
 * three trimmed fields are non-empty. On click the checks run in order (nickname present, nickname
 * valid, nickname length, password present and 6 to 16 characters, email valid), and the first
 * failure stops the flow. When all pass, the inherited static fields hold the values and signUp
 * sends an EmailRegisterRequest through NetworkTask. actionFinished then stores the account and
 * opens the gender screen when the status is success or already created.
 */
package com.zenvetix.ttx.module.register.email;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.zenvetix.ttx.network.protocal.EmailRegisterRequest;
import com.zenvetix.ttx.network.protocal.EmailRegisterResponse;
import com.zenvetix.ttx.ui.view.KeyboardLayout;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.EditProfileFlowUtil;
import com.zenvetix.ttx.util.EmailAddressValidator;
import com.zenvetix.ttx.util.NickNameValidator;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.serviceproxy.DefaultServiceProxyFactory;
import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.fenvovel.ttx.serviceproxy.ILoginProxy;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.Map;

public class NewEmailActivity extends CommonRegisterActivity implements ILoginProxy.IVerifyAccountCallback, ILoginProxy.IVerifyNickNameCallback, IActionListener, TextWatcher {

    EditText nameField;
    EditText passwordField;
    EditText nickNameField;
    EmailAddressValidator emailAddressValidator;

    /**
     * Ids of the last verify-email and verify-nickname requests. onTransactionError matches an
     * incoming request id against them to pick the message.
     */
    String emailRequestId = null;
    String nickNameRequestId = null;
    Button completeRegisterBtn;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.new_register_email_type);
        
        ImageView backView = (ImageView) findViewById(R.id.common_back);
        backView.setVisibility(View.GONE);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                setResult(RESULT_CANCELED);
            }
        });
        
        final RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
        
        final KeyboardLayout keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboard_layout);
        // State -3 hides the title bar and -2 shows it again. Other states change nothing.
        keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

            public void onKeyBoardStateChange(int state) {
                switch (state) {
                case -3:
                    
                    titleLayout.setVisibility(View.GONE);
                    
                    // The layout request is handed to a new thread, which posts it back with
                    // runOnUiThread. From a non-UI thread that queues it on the main thread, so it
                    // runs after this callback returns, not inside it.
                    new Thread() {

                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    keyboardLayout.requestLayout();

                                }
                            });

                        }
                    }.start();
                    break;
                case -2:
                    
                    titleLayout.setVisibility(View.VISIBLE);
                    
                    new Thread() {

                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    keyboardLayout.requestLayout();

                                }
                            });

                        }
                    }.start();
                    break;
                }
            }

        });
        
        ViewUtil.setScreenTitle(this, R.string.register_email);
       
        completeRegisterBtn = (Button) findViewById(R.id.title_button);
       
        nameField = (EditText) findViewById(R.id.name);
        passwordField = (EditText) findViewById(R.id.password);
        nickNameField = (EditText) findViewById(R.id.nickname);
        
        emailAddressValidator = new EmailAddressValidator();
        nameField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);
        // The nickname gets its own watcher because it enforces a length cap as well as refreshing
        // the button.
        nickNameField.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                int len = TextUtil.getNickNameLength(s.toString());
                completeRegisterBtn.setEnabled(isDataReady());

                // limit nickname length to 16
                if (len > 16) {
                    s.delete(s.length() - 1, s.length());
                }
            }
        });
        TextView emailAgreementBtn = (TextView) findViewById(R.id.email_agreement_btn);
        emailAgreementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(NewEmailActivity.this, ActivityNames.TTX_PROTOCOL);
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
            }
        });

        completeRegisterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                
                // Assigns the inherited static field, which signUp, confirmNickName and the
                // success path read later.
                nickname = nickNameField.getEditableText().toString();
                NickNameValidator validator = new NickNameValidator();
                
                if (nickname == null || nickname.length() == 0) {
                    Toast.makeText(NewEmailActivity.this,
                            NewEmailActivity.this.getString(R.string.no_nickname),
                            Toast.LENGTH_SHORT).show();
                } else if (!validator.isValid(nickname)) {
                    
                    // A custom tip view is added into the toast's own LinearLayout, laid out
                    // horizontally, instead of a plain text toast. The email check below does the
                    // same and adds an icon.
                    Toast toast = Toast.makeText(NewEmailActivity.this, null, Toast.LENGTH_SHORT);
                    LinearLayout toastLayout = (LinearLayout)toast.getView();
                    toastLayout.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout toastView = (LinearLayout) LayoutInflater.from(NewEmailActivity.this)
                            .inflate(R.layout.common_toast_layout, null);
                    
                    ((android.widget.TextView) toastView.findViewById(R.id.text_tip)).setText(R.string.nickname_not_valid);
                    toastLayout.addView(toastView);
                    toast.show();
                } else if (!TextUtil.checkNickNameLength(nickname, NewEmailActivity.this)) {
                } else {
                    // The password is trimmed before the length checks, so "  abc12  " counts as 5
                    // characters and is rejected as too short.
                    password = passwordField.getText().toString().trim();
                    if (password == null || password.length() == 0) {
                        Toast.makeText(NewEmailActivity.this,
                                R.string.register_no_enter_password, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        
                        if(password.length()< 6){
                            Toast.makeText(NewEmailActivity.this,
                                    R.string.password_too_short, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        else if(password.length() > 16){
                        }
                        else
                        {
                            // The email is read only after the nickname and password checks pass,
                            // so an earlier failure leaves the static email field as it was.
                            email = nameField.getText().toString().trim();
                           
                            if (!emailAddressValidator.isValid(email)) {
                                Toast toast = Toast.makeText(NewEmailActivity.this, null, Toast.LENGTH_SHORT);
                                LinearLayout toastLayout = (LinearLayout)toast.getView();
                                toastLayout.setOrientation(LinearLayout.HORIZONTAL);

                                LinearLayout toastView = (LinearLayout) LayoutInflater.from(NewEmailActivity.this)
                                        .inflate(R.layout.common_toast_layout, null);
                                
                                ((android.widget.TextView) toastView.findViewById(R.id.text_tip)).
                                setText(R.string.please_input_valid_email);
                                
                                ((android.widget.ImageView) toastView.findViewById(R.id.image_face)).
                                setImageResource(R.drawable.remind);
                                toastLayout.addView(toastView);
                                toast.show();
                            } else {
                                // actionFinished dismisses this loading indicator in both of its
                                // branches.
                                showLoading();
                                signUp();
                            }
                        }
                    }
                }
            }
        });
        // Sets the initial state before any text is typed, so an empty form starts with the button
        // disabled.
        completeRegisterBtn.setEnabled(isDataReady());
    }

    /**
     * Fields are trimmed, so input made only of spaces leaves the button disabled.
     */
    private boolean isDataReady(){
        boolean isDataReady = true;
        String email = nameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        String nickname = nickNameField.getText().toString().trim();
        isDataReady &= (email != null && email.length() > 0);
        isDataReady &= (password != null && password.length() > 0);
        isDataReady &= (nickname != null && nickname.length() > 0);
        return isDataReady;
    }
    
    /**
     * Starts the verification chain. A successful email check calls confirmNickName, and a
     * successful nickname check calls signUp. A failure in either is reported by
     * onTransactionError using the stored request id.
     */
    private void confirmEmail() {
        ILoginProxy loginProxy = DefaultServiceProxyFactory.getInstance().createLoginProxy();
        ITNHttpRequest loginHttpReq = loginProxy.createVerifyAccountRequest(email);
        emailRequestId = loginHttpReq.getRequestId();
        loginProxy.sendRequest(loginHttpReq, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onTransactionFinish(String requestId) {
        // Ends the loading indicator for requests sent through the login proxy.
        dismissLoading();
    }

    @Override
    public void onVerifyAccountSuccessfully(String requestId) {
        confirmNickName();
    }

    protected void confirmNickName() {
        ILoginProxy loginProxy = DefaultServiceProxyFactory.getInstance().createLoginProxy();
        ITNHttpRequest loginHttpReq = loginProxy.createVerifyNickNameRequest(nickname);
        nickNameRequestId = loginHttpReq.getRequestId();
        loginProxy.sendRequest(loginHttpReq, this);
    }

    @Override
    public void onVerifyNickNameSuccessfully(String requestId) {
        signUp();
    }

    protected void signUp() {
        // Device details from DeviceInfo go with the request as one JSON string. The email,
        // password and nickname come from the inherited static fields.
        Map<String, String> info = DeviceInfo.getInstance().getDeviceInfo();
        EmailRegisterRequest request = new EmailRegisterRequest(email, null, password, nickname,
                JsonSerializer.getInstance().toJson(info));
        ClientLogger.logEvent("EVENT_USER_SIGN_UP_BY_EMAIL",this);
        NetworkTask.execute(request, this);
    }

    /**
     * Builds the local profile for the new user from the form values, the inherited static city
     * and the id from the server reply.
     */
    private UserInfoBean generateUserInfoBean(long userId) {
        UserInfoBean userInfo = new UserInfoBean();
        userInfo.setCity(NewEmailActivity.this.city);
        userInfo.setNickName(nickname);
        userInfo.setEmail(email);
        userInfo.setUserId(userId);
        return userInfo;
    }

    private void storeAccount(AccountBean bean) {
        // Sets the account on the shared ContextManager, then asks it to store its state.
        Account account = new Account(bean);
        ContextManager.getInstance().setAccount(account);
        ContextManager.getInstance().store();
    }

    /**
     * Returns RESULT_OK, which the base onActivityResult of a registration screen that started
     * this one with REQUEST_CODE_REGISTER turns into its own RESULT_OK and finish.
     */
    void returnbackToLoginActivity() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void actionFinished(HttpRequest request, HttpResponse response) {
        
        // Both outcomes touch views, so the UI work is posted with runOnUiThread and runs on the
        // main thread, whichever thread calls this listener.
        EmailRegisterResponse loginResponse = new EmailRegisterResponse(response);
        final EmailRegisterResponse _response = loginResponse;
        final AccountBean accountBean = loginResponse.getRegisterResponse();
        // A reply with no account is treated as a network failure, whatever its status.
        if (accountBean == null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissLoading();
                    ViewUtil.showNetworkErrorMessage(NewEmailActivity.this);
                }
            });

        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissLoading();
                    String status =  _response.getMapStatus();
                    // Status "0" shows a failure toast, and "1" and "7" take the same success
                    // path. Every status, success included, is then passed to
                    // EditProfileFlowUtil.showFailMessage.
                    if(SIGN_UP_FAIL.equals(status)){
                        Toast.makeText(NewEmailActivity.this, R.string.register_failed,Toast.LENGTH_SHORT).show();
                    }
                    if(SIGN_UP_SUCCESS.equals(status) || SIGN_UP_CREATED.equals(status)){//1和7相同处理
                        ClientLogger.logEvent("EVENT_USER_SIGN_UP_SUCCESS",NewEmailActivity.this);
                        ViewUtil.showToastMessage(NewEmailActivity.this, R.string.register_success);
                        // The SSO token is set on ContextManager before the account is built and
                        // stored. The login notification carries the new user id as a Long.
                        String ssoToken = accountBean.getSsoToken();
                        ContextManager.getInstance().setSsoToken(ssoToken);
                        long userId = _response.getUserId();
                        UserInfoBean userInfoBean = generateUserInfoBean(userId);
                        accountBean.setUserInfo(userInfoBean);
                        storeAccount(accountBean);
                        AddrBookManager.getInstance().load();
                        TNMessageCenter.defaultMessageCenter().postNotification(
                                "ttx.notification.login", new Long(userInfoBean.getUserId()));
                        dismissLoading();
                        
                        // The gender screen gets the nickname and email as extras and is started
                        // with REQUEST_CODE_REGISTER, so its result comes back through
                        // onActivityResult.
                        Intent intent = new Intent();
                        intent.putExtra("nickname", nickname);
                        intent.putExtra("account", email);
                        intent.setClassName(NewEmailActivity.this, ActivityNames.NEW_REGISTER_GENDER);
                        startActivityForResult(intent,REQUEST_CODE_REGISTER);
                        
                    }
                    EditProfileFlowUtil.showFailMessage(NewEmailActivity.this, status);
                }
            });
        }
       
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    /**
     * Shared by the email and password fields; each edit re-checks all three fields.
     */
    public void afterTextChanged(Editable s) {
        completeRegisterBtn.setEnabled(isDataReady());
    }
    /**
     * Replaces the inherited handler, so the server's message is not shown. Instead the request id
     * is matched by suffix against the stored email and nickname ids, and only a match dismisses
     * loading and shows its message. An id that matches neither produces no output.
     */
    @Override
    public void onTransactionError(String requestId, IErrorMessage errorMessage) {
        if(requestId.endsWith(emailRequestId)){
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissLoading();
                    Toast.makeText(NewEmailActivity.this, R.string.email_address_registered, Toast.LENGTH_LONG).show();
                }
            });
            
        }
        if(requestId.endsWith(nickNameRequestId)){
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissLoading();
                    Toast.makeText(NewEmailActivity.this, R.string.nickname_verify_failed, Toast.LENGTH_LONG).show();
                }
            });
            
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the base class, this ignores the request code. Any result other than cancel, from
        // the agreement screen or the gender screen, is passed up with its data and this screen
        // finishes. A cancel leaves the screen open.
        if(resultCode!=RESULT_CANCELED){
            setResult(resultCode, data);
            finish();
        }
    }
    
    
    
}
