/*
 * Handles the phone-number step of registration: the user enters a phone number, a password and a
 * nickname, and the complete button is enabled only while isDataReady holds. A tap runs local
 * checks, shows a loading indicator and asks the login proxy to verify the nickname. On success,
 * onVerifyNickNameSuccessfully asks the server to send a verification code and, on status 1, opens
 * the verify screen. Errors on the nickname request are shown as a duplicate nickname; nickReqId
 * tells them apart from other transactions. The inputs are copied into the base class's ptn,
 * password and nickname fields on each text change and again on the click.
 */
package com.zenvetix.ttx.module.register.phone;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.register.CommonRegisterActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.SendVerifyCodeRequest;
import com.zenvetix.ttx.network.protocal.SendVerifyCodeResponse;
import com.zenvetix.ttx.ui.view.KeyboardLayout;
import com.zenvetix.ttx.util.NickNameValidator;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.VerifyCodeResponseBean;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.serviceproxy.DefaultServiceProxyFactory;
import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.fenvovel.ttx.serviceproxy.ILoginProxy;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class NewPhoneRegisterActivity extends CommonRegisterActivity implements TextWatcher, ILoginProxy.IVerifyNickNameCallback {
	
	private EditText registerPhone;
	private EditText passwordText;
	private EditText nickNameText;
	private Button completeBtn;
	/**
	 * Id of the latest nickname check, set in checkNickName and compared in onTransactionError to
	 * route that request's errors.
	 */
	String nickReqId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_register_phone_type);
		((ImageView) findViewById(R.id.common_back)).setVisibility(View.GONE);
		ViewUtil.setScreenTitle(this, R.string.register_phone);
		
		final RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		final KeyboardLayout keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboard_layout);
		// Hides the title bar while the soft keyboard is shown and restores it when the keyboard
		// is hidden; states other than -3 and -2 are ignored.
		keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {			
			@Override
			public void onKeyBoardStateChange(int state) {
			    switch (state) {
                case -3: // keyboard shown
                    titleLayout.setVisibility(View.GONE);
                    // requestLayout is posted to the UI thread from a short-lived thread, so it
                    // runs after this callback returns instead of inside it.
                    new Thread(){
                        public void run() {
                            NewPhoneRegisterActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() { 
                                    keyboardLayout.requestLayout();
                                }
                            });
                        };
                    }.start();
                    break;
                case -2: // keyboard hidden
                    titleLayout.setVisibility(View.VISIBLE);
                    new Thread(){
                        public void run() {
                            NewPhoneRegisterActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    keyboardLayout.requestLayout();
                                }
                            });
                        };
                    }.start();;
                    break;
                }
			}
		});

		registerPhone = (EditText) findViewById(R.id.register_phone);
		passwordText = (EditText) findViewById(R.id.password);
		nickNameText = (EditText) findViewById(R.id.nickname);		
		// Phone and password use this activity's own watcher, which only refreshes the complete
		// button. The nickname has a separate watcher that also caps its length.
		registerPhone.addTextChangedListener(this);
		passwordText.addTextChangedListener(this);
		nickNameText.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {
				int len = TextUtil.getNickNameLength(s.toString());
				completeBtn.setEnabled(isDataReady());
				// Deleting inside afterTextChanged fires this watcher again, so an over-long paste
				// is trimmed one character per call until TextUtil's nickname length is 16 or
				// less. The button state is computed before the trim, and each nested call
				// computes it again.
				if (len > 16) {
					s.delete(s.length() - 1, s.length());
				}
				
			}
		});
		
		TextView mobileAgreementBtn = (TextView) findViewById(R.id.mobile_agreement_btn);
		mobileAgreementBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName(NewPhoneRegisterActivity.this, ActivityNames.TTX_PROTOCOL);				
				startActivityForResult(intent, CommonActivityRequestCode.REQUEST_CODE_REGISTER);
			}
		});
		completeBtn = (Button) findViewById(R.id.title_button);
		completeBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: non-blank nickname,
				// NickNameValidator, TextUtil's nickname length check, non-blank password,
				// password length 6 to 16, then a valid phone number. Only after all of them does
				// the loading indicator appear and the server check begin.
				nickname = nickNameText
				.getEditableText().toString();
				if (nickname == null || nickname.trim().length() == 0) {
					Toast.makeText(
							NewPhoneRegisterActivity.this,
							getString(R.string.no_nickname),
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// validate nick name mode
				NickNameValidator nickNameValidator = new NickNameValidator();
				if (!nickNameValidator.isValid(nickname)) {
					Toast.makeText(
							NewPhoneRegisterActivity.this,
							getString(R.string.nickname_not_valid),
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (TextUtil.checkNickNameLength(nickname, NewPhoneRegisterActivity.this)) {
				
					password = passwordText
					.getEditableText().toString();
					if (password == null
							|| password.trim().length() == 0) {
						Toast.makeText(NewPhoneRegisterActivity.this,
								getString(R.string.register_no_enter_password),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// A password of 5 characters shows the too-short message; one of 17 or more
					// returns without any message.
					if (password.length() < 6) {
						Toast.makeText(NewPhoneRegisterActivity.this,
								R.string.password_too_short,
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (password.length() > 16) {
						return;
					}
						// ptn is read without trimming here, while isDataReady trims it.
						ptn = registerPhone.getEditableText().toString();
						if (!TextUtil.isValidPtn(ptn)) {
							Toast.makeText(
									NewPhoneRegisterActivity.this,
									getString(R.string.phone_num_error_tip),
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (password.length() < 6) {
							Toast.makeText(NewPhoneRegisterActivity.this,
									R.string.password_too_short,
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (password.length() > 16) {
							return;
						}
					
						// The indicator is dismissed by onTransactionError, onTransactionFinish or
						// the verify-code callback.
						showLoading();
						checkNickName(nickname);												
					}				
			}
		});
		completeBtn.setEnabled(isDataReady());
	}
	
	private void checkNickName(String nick) {
		ILoginProxy proxy = DefaultServiceProxyFactory.getInstance()
				.createLoginProxy();
		
		ITNHttpRequest request = proxy.createVerifyNickNameRequest(nick);
		// The id is stored before sending, so an error callback for this request can be
		// recognised.
		nickReqId = request.getRequestId();
		proxy.sendRequest(request, this);
	}
	
	@Override
	public void onTransactionError(String requestId, IErrorMessage errorInfo) {
		// Any error on the nickname request is reported as a duplicate nickname, whatever its
		// cause; errors from other requests go to the base class.
		if (requestId.equals(nickReqId)) {
			dismissLoading();
			runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					Toast.makeText(NewPhoneRegisterActivity.this, R.string.duplicate_nickname, Toast.LENGTH_LONG).show();
				}
			});
		} else {
			super.onTransactionError(requestId, errorInfo);
		}
	}

	@Override
	public void onVerifyNickNameSuccessfully(String requestId) {
		// Nickname accepted, so the flow moves on to requesting a verification code for ptn.
		getVerifyCode();
	}

	private void getVerifyCode(){
		SendVerifyCodeRequest	request = new SendVerifyCodeRequest(ptn);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {										
				SendVerifyCodeResponse sendVerifyCodeResponse = new SendVerifyCodeResponse(response);
				VerifyCodeResponseBean verifyCodeResponse = sendVerifyCodeResponse.getVerifyCodeResponse();
				// Status 1 opens the verify screen. Status 2 or 3, a missing body or status 0 show
				// the duplicate-phone message. Any other non-zero status takes the default branch
				// and does nothing.
				if(verifyCodeResponse != null && verifyCodeResponse.getStatus() != 0) {
					switch(verifyCodeResponse.getStatus()){							
						case 1:
							runOnUiThread(new Runnable() {			
								@Override
								public void run() {
									dismissLoading();
								}
							});
							Intent intent = new Intent();
							intent.setClassName(NewPhoneRegisterActivity.this, ActivityNames.PHONE_REGISTER_VERIFY);																			
							startActivityForResult(intent, CommonActivityRequestCode.REQUEST_CODE_REGISTER);
							break;
						case 2:
						case 3:									
							runOnUiThread(new Runnable() {			
								@Override
								public void run() {
									dismissLoading();
									ViewUtil.showToastMessage(NewPhoneRegisterActivity.this, R.string.duplicate_phone);
								}
							});
							break;
						default:
							break;
						}												
					}else{
						runOnUiThread(new Runnable() {			
							@Override
							public void run() {
								dismissLoading();
								ViewUtil.showToastMessage(NewPhoneRegisterActivity.this, R.string.duplicate_phone);
							}
						});
					}
				}				
			});
		}
	
		/**
		 * Besides returning readiness, this copies the current phone (trimmed), password and
		 * nickname into the base-class fields on every call. Each &= clears the flag when its part
		 * fails, so all three must pass: an 11-digit phone, a non-empty password and a non-empty
		 * nickname.
		 */
		private boolean isDataReady(){
			boolean isDataReady = true;
			ptn = registerPhone.getText().toString().trim();
			password = passwordText.getText().toString();
			nickname = nickNameText.getText().toString();
			isDataReady &= isValidPtn();
			isDataReady &= password != null && password.length() > 0;
			isDataReady &= nickname != null && nickname.length() > 0;
			return isDataReady;
		}
		
		private boolean isValidPtn() {
			boolean isValid = false;
			// Only 11 characters that are all ASCII digits pass. "13800138000" gives true, while
			// 10 digits, an empty string or a trailing letter give false. isValid is set true
			// after each digit, and is cleared with the loop left at the first non-digit.
			if (ptn.length() == 11) {
				for (int i = 0; i < ptn.length(); i++) {
					char c = ptn.charAt(i);
					if (c < '0' || c > '9') {
						isValid = false;
						break;
					}
					isValid = true;
				}
			}
			return isValid;
		}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}
	
	@Override
	public void onTransactionFinish(String requestId) {
		dismissLoading();
		// After dismissing the loading indicator, shows a fixed text message through
		// showMessageOnUiThread.
		showMessageOnUiThread(this, "onTransactionFinished!");
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Phone and password edits reach here, so the button follows isDataReady on every change.
		completeBtn.setEnabled(isDataReady());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the agreement and verify screens use REQUEST_CODE_REGISTER; any result that is not a cancel ends
		// this screen with it.
		if (resultCode != RESULT_CANCELED) {
			setResult(resultCode, data);
			finish();
		}
	}
}
