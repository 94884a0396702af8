/*
 * Lets the user enter a new mobile number, either adding one or replacing one depending on the
 * launching extras, and asks the server to send a verification code to that number. A button click
 * validates the entry and rejects a number equal to the account's current mobile. It then shows
 * loading and calls getVerifyCode, whose reply status either opens the verification screen, shows
 * a toast, or finishes at once. newPhoneNumber is captured at click time and shared by the request
 * and every result intent. Whatever the verification screen returns is passed back by
 * onActivityResult, and an OK result carries the new number under "phoneNum".
 */
package com.zenvetix.ttx.module.editprofile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.SendVerifyCodeRequest;
import com.zenvetix.ttx.network.protocal.SendVerifyCodeResponse;
import com.zenvetix.ttx.ui.view.KeyboardLayout;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.EditProfileFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.protocol.beans.VerifyCodeResponseBean;
import com.fenvovel.ttx.data.user.Account;

public class ChangePhoneNumberActivity extends CommonActivity implements TextWatcher
{
    
    /**
     * Read from the "oldphonenum" intent extra and only passed to the validator on each click; it
     * is null when that extra is absent.
     */
    private String oldPhoneNum;
    
    /**
     * Captured from the input on each button click and read later by getVerifyCode's callback and
     * by finishWithSucced, so a second click before a reply changes what those use.
     */
    private String newPhoneNumber;
    
    private EditText newPhoneText;
    
    private Button sendPhoneBtn;
    
    /**
     * Taken from the "extra.phone.createAccount" extra, and false when the intent has no extras;
     * it picks the key of the flag sent to the verification screen and, for status 3, whether the
     * screen finishes straight away.
     */
    private boolean isCreateNewAccount;
    
    /**
     * Request code used to start the verification screen; onActivityResult does not compare
     * against it.
     */
    public static final int REQUEST_CODE_CHECK_VERIFY_CODE = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        oldPhoneNum = getIntent().getStringExtra("oldphonenum");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            isCreateNewAccount = bundle.getBoolean("extra.phone.createAccount", false);
        }
        setContentView(R.layout.new_change_phone_number);
        
        newPhoneText = (EditText) findViewById(R.id.new_phone_number);
        sendPhoneBtn = (Button) findViewById(R.id.modify_button);
        TextView tip = (TextView) findViewById(R.id.change_phone_number_tip);
        
        // The "issetmobile" flag chooses the add texts over the modify texts; with no extras the
        // modify texts are used.
        boolean isSetMobile = bundle != null && bundle.getBoolean("issetmobile");
        
        if (isSetMobile)
        {
            ViewUtil.setScreenTitle(this, R.string.add_mobile_title);
            newPhoneText.setHint(R.string.add_mobile_hint);
            tip.setText(R.string.add_mobile_tip);
            sendPhoneBtn.setText(R.string.add_mobile_btn);
            
        }
        else
        {
            
            ViewUtil.setScreenTitle(this, R.string.modify_mobile_title);
            newPhoneText.setHint(R.string.modify_mobile_hint);
            tip.setText(R.string.modify_mobile_tip);
            sendPhoneBtn.setText(R.string.modify_mobile_btn);
        }
        
        final KeyboardLayout keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboard_layout);
        keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener()
        {
            
            // Re-layout when the soft keyboard is shown or hidden
            @Override
            public void onKeyBoardStateChange(int state)
            {
                
                // Only states -3 and -2 act, and both do the same thing: a new thread posts
                // requestLayout back to the UI thread, so the relayout is queued on the main
                // thread instead of running inside this callback. Every other state is ignored.
                switch (state)
                {
                    case -3:
                    {
                        new Thread()
                        {
                            
                            public void run()
                            {
                                ChangePhoneNumberActivity.this.runOnUiThread(new Runnable()
                                {
                                    
                                    @Override
                                    public void run()
                                    {
                                        keyboardLayout.requestLayout();
                                    }
                                });
                            }
                        }.start();
                        
                        break;
                    }
                    case -2:
                    {
                        new Thread()
                        {
                            
                            public void run()
                            {
                                ChangePhoneNumberActivity.this.runOnUiThread(new Runnable()
                                {
                                    
                                    @Override
                                    public void run()
                                    {
                                        keyboardLayout.requestLayout();
                                    }
                                });
                            }
                        }.start();
                        
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        });
        
        // The activity is its own text watcher, though all three watcher callbacks are empty.
        newPhoneText.addTextChangedListener(this);
        sendPhoneBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The number is taken as typed, without trimming, unlike the check in isDataReady.
                newPhoneNumber = newPhoneText.getEditableText().toString();
                if (EditProfileFlowUtil.isMobilePhoneValid(ChangePhoneNumberActivity.this,
                        newPhoneNumber, oldPhoneNum))
                {
                    // With no logged-in account the duplicate check is skipped and the request
                    // still goes out. Example: the account mobile is "13800000000" and the same
                    // digits are typed, which gives the duplicate_phone toast and sends no
                    // request.
                    Account account = ContextManager.getInstance().getAccount();
                    if (account != null)
                    {
                        UserInfoBean userInfoBean = account.getAccountBean().getUserInfo();
                        String oldPhone = userInfoBean.getMobile();
                        
                        if (oldPhone != null && newPhoneNumber.equals(oldPhone))
                        {
                            ViewUtil.showToastMessage(ChangePhoneNumberActivity.this,
                                    R.string.duplicate_phone);
                            return;
                        }
                    }
                    // The loading shown here is dismissed in getVerifyCode's callback.
                    showLoading();
                    getVerifyCode();
                }
            }
        });
    }
    
    /**
     * True only when the trimmed input has exactly 11 characters; for example " 13800000000 "
     * trims to 11 and passes, while 10 or 12 characters fail. The content is not checked, so
     * letters count too.
     */
    protected boolean isDataReady()
    {
        boolean isDataReady = true;
        String phone = newPhoneText.getText().toString().trim();
        isDataReady = isDataReady & phone.length() == 11;
        return isDataReady;
    }
    
    /**
     * Returns the account's user-info bean after setting its mobile to the given number, or null
     * when there is no account.
     */
    protected UserInfoBean generateNewUserInfo(String newPhoneNumber)
    {
        Account account = ContextManager.getInstance().getAccount();
        UserInfoBean newUserInfobean = null;
        if (account != null)
        {
            newUserInfobean = account.getAccountBean().getUserInfo();
            newUserInfobean.setMobile(newPhoneNumber);
        }
        return newUserInfobean;
    }
    
    /**
     * Required by TextWatcher; none of the three callbacks acts on edits.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
    }
    
    /**
     * Sends the verification-code request for newPhoneNumber. The reply status decides the path: a
     * null bean or 0 shows the network error, 1 opens the verification screen with the number as
     * "ptn", 2 shows the duplicate toast, 3 depends on isCreateNewAccount, and any other status
     * only dismisses loading.
     */
    private void getVerifyCode()
    {
        SendVerifyCodeRequest request = new SendVerifyCodeRequest(newPhoneNumber);
        NetworkTask.execute(request, new IActionListener()
        {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response)
            {
                
                SendVerifyCodeResponse sendVerifyCodeResponse = new SendVerifyCodeResponse(response);
                // Loading is dismissed before the status is inspected, so every path below runs
                // without it.
                dismissLoading();
                
                VerifyCodeResponseBean verifyCodeResponse = sendVerifyCodeResponse
                        .getVerifyCodeResponse();
                
                if (verifyCodeResponse == null || verifyCodeResponse.getStatus() == 0)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            
                            ViewUtil.showNetworkErrorMessage(ChangePhoneNumberActivity.this);
                        }
                    });
                    
                }
                else
                {
                    switch (verifyCodeResponse.getStatus())
                    {
                        case 1:
                        {
                            
                            Intent intent = new Intent();
                            // The flag key tells the verification screen whether it was reached by
                            // binding a number or by changing one.
                            intent.putExtra(isCreateNewAccount ? "isFromBindPhoneNumber"
                                    : "isFromChangePhoneNumber", true);
                            intent.putExtra("ptn", newPhoneNumber);
                            intent.setClassName(ChangePhoneNumberActivity.this,
                                    ActivityNames.PHONE_REGISTER_VERIFY);
                            // The result comes back to onActivityResult, which finishes this
                            // screen whatever the outcome.
                            startActivityForResult(intent, REQUEST_CODE_CHECK_VERIFY_CODE);
                            break;
                        }
                        case 2:
                        {
                            postPhoneCannotUse();
                            break;
                        }
                        case 3:
                        {
                            
                            // In a change flow, status 3 still goes through verification; the
                            // RESULT_OK set after starting it is replaced when onActivityResult
                            // calls setResult.
                            if (!isCreateNewAccount)
                            {
                                
                                Intent intent = new Intent();
                                intent.putExtra(isCreateNewAccount ? "isFromBindPhoneNumber"
                                        : "isFromChangePhoneNumber", true);
                                intent.putExtra("ptn", newPhoneNumber);
                                intent.setClassName(ChangePhoneNumberActivity.this,
                                        ActivityNames.PHONE_REGISTER_VERIFY);
                                startActivityForResult(intent, REQUEST_CODE_CHECK_VERIFY_CODE);
                                Intent i = new Intent();
                                Bundle b = new Bundle();
                                b.putString("phoneNum", newPhoneNumber);
                                i.putExtras(b);
                                setResult(RESULT_OK, i);
                                
                            }
                            else
                            {
                                // When creating an account, status 3 skips verification and
                                // finishes at once with the number.
                                finishWithSucced();
                            }
                            
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Returns RESULT_OK with the new number under "phoneNum" and closes the screen.
     */
    private void finishWithSucced()
    {
        Intent intent = new Intent();
        intent.putExtra("phoneNum", newPhoneNumber);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * Posts the duplicate-phone toast to the UI thread and dismisses loading again there.
     */
    private void postPhoneCannotUse()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dismissLoading();
                ViewUtil.showToastMessage(ChangePhoneNumberActivity.this, R.string.duplicate_phone);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any OK result, whatever the request code, finishes with the new number; any other result
        // code is passed back unchanged, so a cancelled verification also closes this screen.
        if (resultCode == RESULT_OK)
        {
            finishWithSucced();
        }
        else
        {
            setResult(resultCode);
            finish();
        }
    }
    
}
