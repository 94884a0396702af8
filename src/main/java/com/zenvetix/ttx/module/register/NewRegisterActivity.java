/*
 * Runs a two-tab sign-up screen where a user registers either with a phone number and an SMS
 * verification code or with an email address. Both tabs are pages of one ViewPager, which is kept
 * in step with a CustomizeTabHost24 in both directions. Text watchers enable each tab's complete
 * button once its fields are filled. The click handlers validate the input and copy it into the
 * shared email, password, ptn and nickname fields. The email path posts a registration request at
 * once; the phone path first checks the nickname through ILoginProxy, then the code, then
 * registers. Both success paths store the account, post a login notification and open the gender
 * screen, whose result is passed back before this screen finishes.
 */
package com.zenvetix.ttx.module.register;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.app.DeviceInfo;
import com.zenvetix.ttx.module.friends.search.AddrBookManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CheckVerifyCodeRequest;
import com.zenvetix.ttx.network.protocal.CheckVerifyCodeResponse;
import com.zenvetix.ttx.network.protocal.EmailRegisterRequest;
import com.zenvetix.ttx.network.protocal.EmailRegisterResponse;
import com.zenvetix.ttx.network.protocal.SendVerifyCodeRequest;
import com.zenvetix.ttx.network.protocal.SendVerifyCodeResponse;
import com.zenvetix.ttx.ui.view.CustomizeTabHost24;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.EditProfileFlowUtil;
import com.zenvetix.ttx.util.EmailAddressValidator;
import com.zenvetix.ttx.util.NickNameValidator;
import com.zenvetix.ttx.util.TTXUriHelper;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.protocol.beans.VerifyCodeResponseBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.serviceproxy.DefaultServiceProxyFactory;
import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.fenvovel.ttx.serviceproxy.ILoginProxy;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

/**
 * Registration by phone number or by email address
 */
public class NewRegisterActivity extends CommonRegisterActivity implements
		ILoginProxy.IVerifyAccountCallback, ILoginProxy.IVerifyNickNameCallback, IActionListener, TextWatcher {
	
	/**
	 * Page index and tab index are used interchangeably, so page 0 must be the phone form and page
	 * 1 the email form.
	 */
	private ViewPager viewPager;
	CustomizeTabHost24 customizeTabHost;
	
	/**
	 * These indices match the order in which onCreate adds the pages to views: phone first, email
	 * second.
	 */
	public static final int TAB_INDEX_EMAIL = 1;
	/**
	 * In milliseconds. With the 1000 ms interval used below, this gives a 90-second countdown
	 * before the send-code button can be pressed again.
	 */
	private static final int TOTAL_COUNT_DOWN_TIME = 90000;
	public static final int TAB_INDEX_PHONE = 0;
	
	Button emailCompleteRegisterBtn;
	EditText emailNameField;
	EditText emailPasswordField;
	EditText emailNickNameField;
	/**
	 * Validates the input email address
	 */
	EmailAddressValidator emailAddressValidator;
	View emailView;
	
	View phoneView;
	/**
	 * The pager adapter hands out these same two view objects every time. Their order must follow
	 * TAB_INDEX_PHONE and TAB_INDEX_EMAIL.
	 */
	List<View> views;
	/**
	 * Request id
	 */
	String emailRequestId = null;
	/**
	 * Holds the id of the nickname request sent by confirmNickName. onTransactionError compares
	 * incoming ids against it to pick the nickname-verify-failed message.
	 */
	String nickNameRequestId = null;
	
	/**
	 * Created in onCreate after the send-code listener is attached. The listener only reads it on
	 * click, by which time it is set.
	 */
	private CustomizeTimeCounter timeCounter;

    EditText confirmNumber;
    TextView sendConfirmNumber;
    
    private Button phoneCompleteRegisteBtn;
    EditText registerPhone;
    EditText phonePasswordText;
    EditText phoneNickNameText;

    /**
     * Holds the id of the nickname check sent by checkNickName on the phone path.
     * onTransactionError matches it to show the duplicate-nickname message.
     */
    String nickReqId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_register_type);
		
		 // email is static (it is read below as NewRegisterActivity.email), so it is cleared here
		 // to keep an earlier screen's address out of this registration.
		 email = null;
		 password = null;
		 ptn = null;
		 nickname = null;
		
		viewPager = (ViewPager)findViewById(R.id.register_viewpager);
		LayoutInflater inflater = getLayoutInflater();
		
		emailView = inflater.inflate(R.layout.new_register_email_type, null);
		phoneView = inflater.inflate(R.layout.new_register_phone_type, null);
		views = new ArrayList<View>();
		views.add(phoneView);
		views.add(emailView);
		
		// The adapter serves phoneView at position 0 and emailView at 1. Selecting item 0
		// therefore opens on the phone form.
		viewPager.setAdapter(new RegisterPagerAdapter());
		viewPager.setCurrentItem(0);
		customizeTabHost = CustomizeTabHost24.createTabHost(NewRegisterActivity.this, 2, 0);
		
		// When a swipe settles on a page, the tab host's focus and visible tab follow the page
		// index.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				customizeTabHost.setCurrentFocusIndex(index);
				customizeTabHost.showTab(index);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		customizeTabHost.setTabText(0, R.string.register_phone);
		customizeTabHost.setTabText(1, R.string.register_email);
		
		customizeTabHost.setTabSelectListener(new CustomizeTabHost24.TabSelectListener() {
			
			@Override
			public void beforeChange(int currentIndex, int nextIndex) {
				// Tab to pager direction. Passing false switches pages without the smooth-scroll
				// animation. Any index other than 0 or 1 leaves the pager where it is.
				switch(nextIndex){
				case 0:
					viewPager.setCurrentItem(0, false);
					break;
					
				case 1:
					viewPager.setCurrentItem(1, false);
					break;
				}					
				
			}
			
			@Override
			public void afterChange(int newSelectIndex) {
				
			}
		});
		
		/**
		 * Init Email View component 
		 */
        emailCompleteRegisterBtn = (Button)emailView.findViewById(R.id.email_complete_register);
        emailNameField = (EditText) emailView.findViewById(R.id.email_name);
		emailPasswordField = (EditText) emailView.findViewById(R.id.email_password);
		emailNickNameField = (EditText) emailView.findViewById(R.id.email_nickname);
		
        emailAddressValidator = new EmailAddressValidator();
        // These fields share this activity's afterTextChanged, which re-evaluates the button of
        // whichever tab is current.
        emailNameField.addTextChangedListener(this);
        emailPasswordField.addTextChangedListener(this);
        TextView emailAgreementBtn = (TextView)emailView.findViewById(R.id.email_agreement_btn);

        /**
         * Init Phone View component
         */
        phoneCompleteRegisteBtn = (Button) phoneView.findViewById(R.id.phone_complete_register);
        registerPhone = (EditText) phoneView.findViewById(R.id.register_phone);
        phonePasswordText = (EditText) phoneView.findViewById(R.id.phone_password);
        phoneNickNameText = (EditText) phoneView.findViewById(R.id.phone_nickname);
       
        confirmNumber = (EditText) phoneView.findViewById(R.id.confirm_number);
        TextView mobileAgreementBtn = (TextView)phoneView.findViewById(R.id.mobile_agreement_btn);
        sendConfirmNumber = (TextView) phoneView.findViewById(R.id.send_confirm_number_button);
        registerPhone.addTextChangedListener(this);
        phonePasswordText.addTextChangedListener(this);
        confirmNumber.addTextChangedListener(this);
        
        emailNickNameField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The nickname length is measured by TextUtil's own rule, not by String.length.
				int len = TextUtil.getNickNameLength(s.toString());
				
				// The button state is computed before any trimming below, from the text as typed.
				emailCompleteRegisterBtn.setEnabled(isDataReady());
		        // Deleting from the Editable fires this watcher again. Input that measures over 16
		        // is therefore cut from the end one character at a time until it measures 16 or
		        // less.
		        if(len>16){
		        	s.delete(s.length() - 1, s.length());
		        }
			}
		});
        
        emailAgreementBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName(NewRegisterActivity.this, ActivityNames.TTX_PROTOCOL);
				startActivity(intent);
			}
		});
        
        
        phoneNickNameText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same length rule as the email nickname watcher: over 16 by TextUtil's measure,
				// the last character is removed, and the re-fired watcher repeats this as needed.
				int len = TextUtil.getNickNameLength(s.toString());
				phoneCompleteRegisteBtn.setEnabled(isDataReady());
		        if(len>16){
		        	s.delete(s.length() - 1, s.length());
		        }
			}
		});
        
        mobileAgreementBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName(NewRegisterActivity.this, ActivityNames.TTX_PROTOCOL);
				startActivity(intent);
			}
		});
        
        sendConfirmNumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The typed number is stored in the shared ptn field. phoneSignUp and
				// checkVerifyCode later send that field, not the EditText.
				ptn = registerPhone.getEditableText().toString();
				if(!TextUtil.isValidPtn(ptn)){
		    		Toast.makeText(NewRegisterActivity.this, getString(R.string.phone_num_error_tip), Toast.LENGTH_SHORT).show();
		    	}else{
		    		// The countdown starts before the request goes out and the button is disabled.
		    		// It becomes usable again only in CustomizeTimeCounter.onFinish, or in
		    		// sendVerifyCode's status-2 branch.
		    		timeCounter.start();
					sendVerifyCode(ptn);
		    		sendConfirmNumber.setEnabled(false);
		    	}
			}
		});
        // Ticks every 1000 ms over TOTAL_COUNT_DOWN_TIME. onTick rewrites the send button's label
        // each second.
        timeCounter = new CustomizeTimeCounter(TOTAL_COUNT_DOWN_TIME, 1000);
        
        /**
         * Complete the email registration
         */
        emailCompleteRegisterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	nickname = emailNickNameField.getEditableText().toString();
        		
        		NickNameValidator nickNameValidator = new NickNameValidator();
        		
        		// The checks run in this order: nickname, then password, then email address. Each
        		// failure shows at most one message and returns before any request is made.
        		if (nickname == null || nickname.length() == 0) {
        			Toast.makeText(NewRegisterActivity.this, getString(R.string.no_nickname), Toast.LENGTH_SHORT).show();
        			return;
        		}else if (!nickNameValidator.isValid(nickname)) {
        			// Builds a custom toast by taking the default toast view as a LinearLayout and
        			// appending the common_toast_layout tip view beside it.
        			Toast toast = Toast.makeText(NewRegisterActivity.this, null, Toast.LENGTH_SHORT);
        			LinearLayout layout = (LinearLayout) toast.getView();
        			layout.setOrientation(LinearLayout.HORIZONTAL);
        			View tmpview = (LinearLayout) LayoutInflater.from(NewRegisterActivity.this).inflate(R.layout.common_toast_layout, null);
        			TextView tv = (TextView) tmpview.findViewById(R.id.text_tip);
        			tv.setText(R.string.nickname_not_valid);
        			layout.addView(tmpview);
        			toast.show();
        			return;
        		}else if(!TextUtil.checkNickNameLength(nickname, NewRegisterActivity.this)){
        			return;
        		}
        		
        		// The email tab trims the password. The phone tab counts it untrimmed.
        		password = emailPasswordField.getText().toString().trim();
        		
        		// The accepted password length is 6 to 16 characters. Above 16 the click just
        		// returns.
        		if (   password == null || password.length() == 0 ) {
        			Toast.makeText(NewRegisterActivity.this, R.string.register_no_enter_password, Toast.LENGTH_SHORT).show();
        			return;
        		}else if(password.length() < 6) {
                    Toast.makeText(NewRegisterActivity.this, R.string.password_too_short, Toast.LENGTH_SHORT).show();
                    return;
                }else if(password.length() > 16){
                	return;
                }
        		
        		email = emailNameField.getText().toString().trim();
            	
            	// The address is checked last, after nickname and password have passed.
            	if (!emailAddressValidator.isValid(email)) {
            		Toast toast = Toast.makeText(NewRegisterActivity.this, null, Toast.LENGTH_SHORT);
            		LinearLayout layout = (LinearLayout) toast.getView();
            		layout.setOrientation(LinearLayout.HORIZONTAL);
            		
            		View tmpview = (LinearLayout) LayoutInflater.from(NewRegisterActivity.this).inflate(R.layout.common_toast_layout, null);
            		TextView tv = (TextView) tmpview.findViewById(R.id.text_tip);
            		tv.setText(R.string.please_input_valid_email);
            		ImageView im = (ImageView) tmpview.findViewById(R.id.image_face);
            		im.setImageResource(R.drawable.remind);

            		layout.addView(tmpview);
            		toast.show();
            		return;
            	}
            	// The loading indicator stays up until actionFinished or onTransactionFinish
            	// dismisses it.
            	showLoading();
        		signUp();
            }
        });
        
        // Disabled at start. The text watchers enable it once isDataReady reports all email-tab
        // fields are filled.
        emailCompleteRegisterBtn.setEnabled(false);
        
        /***
         * Registration via mobile phone
         */
        phoneCompleteRegisteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                nickname = phoneNickNameText.getEditableText().toString();
        		
        		// Here the emptiness test trims the nickname, so a nickname made only of spaces
        		// counts as missing.
        		if (nickname == null || nickname.trim().length() ==0) {
        			Toast.makeText(NewRegisterActivity.this, getString(R.string.no_nickname), Toast.LENGTH_SHORT).show();
        			return;
        		}
        		NickNameValidator nickNameValidator = new NickNameValidator();
        		
        		if (!nickNameValidator.isValid(nickname)) {
        			Toast.makeText(NewRegisterActivity.this, getString(R.string.nickname_not_valid), Toast.LENGTH_SHORT).show();
        			return;
        		}else if(!TextUtil.checkNickNameLength(nickname, NewRegisterActivity.this)){
        			return;
        		}
        		
        		// Not trimmed. The emptiness test trims, but the length limits count spaces. For
        		// example, "  abc  " has length 7 and passes.
        		password = phonePasswordText.getEditableText().toString();
        		
        		if (password == null || password.trim().length() ==0) {
        			Toast.makeText(NewRegisterActivity.this, getString(R.string.register_no_enter_password), Toast.LENGTH_SHORT).show();
        			return;
        		}else if(password.length() < 6){
                    Toast.makeText(NewRegisterActivity.this, R.string.password_too_short, Toast.LENGTH_SHORT).show();
                    return;
                }else if(password.length() > 16){
                	return;
                }
        		
        		// Overwrites ptn with the current phone text before TextUtil.isValidPtn checks it.
        		ptn = registerPhone.getEditableText().toString();
            	
            	if(!TextUtil.isValidPtn(ptn)){
            		Toast.makeText(NewRegisterActivity.this, getString(R.string.phone_num_error_tip), Toast.LENGTH_SHORT).show();
            		return;
            	}else if(password.length() < 6){
                    Toast.makeText(NewRegisterActivity.this, R.string.password_too_short, Toast.LENGTH_SHORT).show();
                    return;
                }else if(password.length() > 16){
                	return;
                }
            	
            	String confirmCode = confirmNumber.getEditableText().toString();
        		
        		// The code must be exactly 5 characters after trimming. For example, "1234" or
        		// "123456" shows verify_code_error_tip.
        		if(confirmCode==null || confirmCode.trim().length() != 5){
                	Toast.makeText(NewRegisterActivity.this, R.string.verify_code_error_tip, Toast.LENGTH_SHORT).show();
                	return;
                }
            	showLoading();
        		// Starts the phone chain: nickname check, then onVerifyNickNameSuccessfully, then
        		// checkVerifyCode, then phoneSignUp.
        		checkNickName(nickname);
            }
        });

        phoneCompleteRegisteBtn.setEnabled(false);
	}
	
	/**
	 * Records the request id before sending, so an error callback for this request can be matched
	 * in onTransactionError. Results come back to this activity as the callback.
	 */
	private void checkNickName(String nick) {
		ILoginProxy proxy = DefaultServiceProxyFactory.getInstance().createLoginProxy();
		ITNHttpRequest request = proxy.createVerifyNickNameRequest(nick);
		nickReqId = request.getRequestId();
		proxy.sendRequest(request, this);
	}
	
	/**
	 * Reports whether the current tab's fields are filled. It decides only whether a complete
	 * button is enabled; the click handlers do the full validation.
	 */
	private boolean isDataReady(){
		boolean isDataReady = true;
		
		if(customizeTabHost.getCurrentIndex() == TAB_INDEX_EMAIL){
			String email = emailNameField.getText().toString().trim();
			String password = emailPasswordField.getText().toString().trim();
			String nickname = emailNickNameField.getText().toString().trim();
			
			isDataReady &= (email!= null && email.length() > 0);
			isDataReady &= (password!= null && password.length() > 0);
			isDataReady &= (nickname!= null && nickname.length() > 0);
		} else {
			// Unlike the email branch, this writes into the shared ptn, password and nickname
			// fields as a side effect. isValidPtn then reads the ptn set here.
			ptn = registerPhone.getText().toString().trim();
			password = phonePasswordText.getText().toString();
			nickname = phoneNickNameText.getText().toString();
			String confirmnumber = confirmNumber.getText().toString().trim();
			
			// The phone number must already be exactly 11 digits before the button enables.
			// Non-empty is not enough.
			isDataReady &= (isValidPtn());
			isDataReady &= (password!= null && password.length() > 0);
			isDataReady &= (nickname!= null && nickname.length() > 0);
			isDataReady &= (confirmnumber!= null && confirmNumber.length() > 0);
		}
		return isDataReady;
	}

	/**
	 * confirm if the email address is a valid one
	 */
	private void confirmEmail() {
		// Stores the request id so onTransactionError can match a failure to the email-registered
		// message.
		ILoginProxy proxy = DefaultServiceProxyFactory.getInstance().createLoginProxy();
		ITNHttpRequest request = proxy.createVerifyAccountRequest(email);
		emailRequestId = request.getRequestId();
		proxy.sendRequest(request, this);
	}

	/**
	 * Marks the registration as canceled
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reports RESULT_CANCELED to the activity that started registration.
		setResult(RESULT_CANCELED);
	}
	
	@Override
	public void onTransactionFinish(String requestId) {
		// Both tabs dismiss the loading indicator. Only the phone tab also shows a message.
		if (customizeTabHost.getCurrentIndex() == TAB_INDEX_EMAIL) {
			dismissLoading();
		} else {
			dismissLoading();
			showMessageOnUiThread(this, "onTransactionFinished!");
		}
	}

	@Override
	public void onVerifyAccountSuccessfully(String requestId) {
		// Once the account passes verification, the nickname check runs next.
		confirmNickName();
	}

	protected void confirmNickName() {
		ILoginProxy proxy = DefaultServiceProxyFactory.getInstance().createLoginProxy();
		ITNHttpRequest request = proxy.createVerifyNickNameRequest(nickname);
		nickNameRequestId = request.getRequestId();
		proxy.sendRequest(request, this);
	}

	@Override
	public void onVerifyNickNameSuccessfully(String requestId) {
		// The current tab decides the next step. Email registers at once; phone checks the SMS
		// code first and registers only if it passes.
		if (customizeTabHost.getCurrentIndex() == TAB_INDEX_EMAIL) {
			signUp();
		} else {
			checkVerifyCode();
		}
	}

	/**
	 * Sends the email, a null phone, the password and nickname, plus device info as JSON. The
	 * response arrives in this activity's actionFinished.
	 */
	protected void signUp() {
		Map<String, String> deviceInfo = DeviceInfo.getInstance().getDeviceInfo();
		EmailRegisterRequest loginRequest = new EmailRegisterRequest(email, null, password, nickname,
				JsonSerializer.getInstance().toJson(deviceInfo));
		ClientLogger.logEvent("EVENT_USER_SIGN_UP_BY_EMAIL", this);
		NetworkTask.execute(loginRequest, this);
	}

	private void checkVerifyCode() {
		// Reads the code from the field at this moment, not from the value checked in the click
		// handler.
		String confirmCode = this.confirmNumber.getEditableText().toString();
		checkVerifyCode(confirmCode);
	}

	/**
	 * To judge whether the phone number is valid or not
	 * @return
	 * 		VALID	-- true<br>
	 * 		INVALID -- false
	 */
	private boolean isValidPtn() {
		// Requires exactly 11 characters, all '0' to '9'. For example, "13812345678" is valid.
		// "1381234567a" fails at its last character, and a 10-character number fails without the
		// loop. ptn must be non-null.
		boolean isValid = false;
		if (ptn.length() == 11) {
			for (int i = 0; i < ptn.length(); i++) {
				char c = ptn.charAt(i);
				if (c < '0' || c > '9') {
					return false;
				}
			}
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Copies the shared fields into the bean. On the email path ptn is whatever was last typed in
	 * the phone field. On the phone path email is the static value cleared in onCreate unless set
	 * since.
	 */
	private UserInfoBean generateUserInfoBean(long userId) {
		UserInfoBean userInfo = new UserInfoBean();
		userInfo.setCity(city);
		userInfo.setNickName(nickname);
		userInfo.setEmail(email);
		userInfo.setMobile(ptn);
		userInfo.setUserId(userId);
		return userInfo;
	}

	/**
	 * Wraps the bean in an Account, makes it the current account in ContextManager and persists
	 * it.
	 */
	private void storeAccount(AccountBean accountBean) {
		Account account = new Account(accountBean);
		ContextManager.getInstance().setAccount(account);
		ContextManager.getInstance().store();
	}
	
	void returnbackToLoginActivity(){
		// Reports RESULT_OK to the starting activity and closes this one.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void actionFinished(HttpRequest request, HttpResponse response) {
		// Handles the email registration response. All screen work is posted through
		// runOnUiThread.
		final EmailRegisterResponse loginResponse = new EmailRegisterResponse(response);
		final AccountBean accountBean = loginResponse.getRegisterResponse();
		// A response with no account bean is treated as a network error.
		if (accountBean == null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dismissLoading();
					ViewUtil.showNetworkErrorMessage(NewRegisterActivity.this);
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dismissLoading();
					String status = loginResponse.getMapStatus();
					// "0" means sign-up failed. "1" and "7" are both treated as success.
					if ("0".equals(status)) {
						// Sign up failed.
						Toast.makeText(NewRegisterActivity.this, R.string.register_failed, Toast.LENGTH_SHORT).show();
					}
					
					if ("1".equals(status) || "7".equals(status)) {
						/**
						 * The register is success.
						 */
						ClientLogger.logEvent("EVENT_USER_SIGN_UP_SUCCESS", NewRegisterActivity.this);
						ViewUtil.showToastMessage(NewRegisterActivity.this, R.string.register_success);
						
						// The SSO token is set before the account is stored, and the user info is
						// built from this screen's fields with the id the server returned.
						String ssoToken = accountBean.getSsoToken();
						ContextManager.getInstance().setSsoToken(ssoToken);
						long userId = loginResponse.getUserId();
						UserInfoBean userInfoBean = generateUserInfoBean(userId);
						accountBean.setUserInfo(userInfoBean);
						
						/**
						 * Store account information.
						 */
						storeAccount(accountBean);
						AddrBookManager.getInstance().load();
						// Posts the login notification with the new user id boxed as a Long.
						TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.login", new Long(userInfoBean.getUserId()));
						
						dismissLoading();
						
						// The gender screen receives the nickname and the static email under
						// "account". Its result comes back through onActivityResult with
						// REQUEST_CODE_REGISTER.
						Intent intent = new Intent();
						intent.putExtra("nickname", nickname);
						intent.putExtra("account", NewRegisterActivity.email);
						intent.setClassName(NewRegisterActivity.this, ActivityNames.NEW_REGISTER_GENDER);
						startActivityForResult(intent,CommonActivityRequestCode.REQUEST_CODE_REGISTER);
					}
					// Runs for every status, including success. How each status is handled is left
					// to EditProfileFlowUtil.
					EditProfileFlowUtil.showFailMessage(NewRegisterActivity.this, status);
				}
			});
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// This single watcher serves every field except the nicknames. It refreshes only the
		// button of the current tab.
		if(customizeTabHost.getCurrentIndex() == TAB_INDEX_EMAIL){
			emailCompleteRegisterBtn.setEnabled(isDataReady());
		} else{
			phoneCompleteRegisteBtn.setEnabled(isDataReady());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void onTransactionError(String requestId, IErrorMessage errorMessage) {
		// Responses with a null request id are handed to the superclass handler.
		if (null != requestId) {
			// Ids are matched by suffix, so the incoming requestId only has to end with the stored
			// id.
			if (emailRequestId != null && requestId.endsWith(emailRequestId)) {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissLoading();
						Toast.makeText(NewRegisterActivity.this, R.string.email_address_registered, Toast.LENGTH_LONG).show();
					}
				});
			}
			if (nickNameRequestId != null && requestId.endsWith(nickNameRequestId)) {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissLoading();
						Toast.makeText(NewRegisterActivity.this, R.string.nickname_verify_failed, Toast.LENGTH_LONG).show();
					}
				});
			}
			// Matches the nickname check sent by checkNickName on the phone path and reports the
			// nickname as a duplicate.
			if (requestId.endsWith(nickReqId)) {
				dismissLoading();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(NewRegisterActivity.this, R.string.duplicate_nickname, Toast.LENGTH_LONG).show();
					}
				});
			}
		} else {
			super.onTransactionError(requestId, errorMessage);
		}		
	}
	
	/**
	 * Checks the verification code sent to the phone number and signs up on success
	 * @param confirmCode
	 */
    protected void checkVerifyCode(final String confirmCode) {
    	// Sends the shared ptn, the phone type and the typed code.
    	final CheckVerifyCodeRequest checkVerifyCodeRequest = 
    			new CheckVerifyCodeRequest(ptn, CheckVerifyCodeRequest.TYPE_PHONE, confirmCode);
        NetworkTask.execute(checkVerifyCodeRequest, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				final CheckVerifyCodeResponse checkVerifyCodeResponse = new CheckVerifyCodeResponse(response);
				// On success it registers straight away from this callback, with the loading
				// indicator still showing. On failure it dismisses the indicator after the error
				// toast.
				if(checkVerifyCodeResponse.isSucceed()) {
					phoneSignUp();
				} else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							Toast.makeText(NewRegisterActivity.this, R.string.verify_code_error_tips, Toast.LENGTH_SHORT).show();
            				dismissLoading();
						}
					});
				}
			}
        });

    }
    
    /**
     * Send the verification code
     * @param mobile
     */
	private void sendVerifyCode (String mobile){
		// Its result is handled only here. The countdown that checkVerifyCode's caller started
		// keeps running unless status 2 arrives.
		SendVerifyCodeRequest request = new SendVerifyCodeRequest(mobile);
		NetworkTask.execute(request, new IActionListener() {
			
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				final SendVerifyCodeResponse sendVerifyCodeResponse = new SendVerifyCodeResponse(response);
				final VerifyCodeResponseBean verifyCodeResponse = sendVerifyCodeResponse.getVerifyCodeResponse();
				
				/**
				 * Status 2: the mobile number is already registered
				 */
				if (verifyCodeResponse != null && verifyCodeResponse.getStatus() != 0) {
					// Status 2 means the number is already registered. Other non-zero statuses
					// change nothing on screen.
					if(verifyCodeResponse != null && verifyCodeResponse.getStatus() == 2) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Stops the countdown, restores the send label and re-enables it,
								// so the user can edit the number and try again. The soft keyboard
								// is then hidden.
								timeCounter.cancel();
								sendConfirmNumber.setText(R.string.send_confirm_number);
								sendConfirmNumber.setEnabled(true);
								
								Toast.makeText(NewRegisterActivity.this, R.string.duplicate_phone, Toast.LENGTH_SHORT).show();
								InputMethodManager imm = (InputMethodManager)NewRegisterActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(confirmNumber.getWindowToken(), 0);
							}
						});
					}
				} else {
					// Reached when the bean is null or its status is 0.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dismissLoading();
							ViewUtil.showNetworkErrorMessage(NewRegisterActivity.this);
						}
					});
				}
			}
		});
	}
	/**
     * Mobile phone number registration
     */
	private void phoneSignUp() {
		// Uses the same request class as email sign-up, with a null email and the phone number in
		// the second slot.
		Map<String, String> deviceInfo = DeviceInfo.getInstance().getDeviceInfo();
		EmailRegisterRequest loginRequest = new EmailRegisterRequest(null, ptn, password, nickname, JsonSerializer.getInstance().toJson(deviceInfo));
		ClientLogger.logEvent("EVENT_USER_SIGN_UP_BY_PHONE", this);
		NetworkTask.execute(loginRequest, new IActionListener() {
			
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				dismissLoading();
				// Like actionFinished: a missing account bean means a network error, status "0"
				// means failure, and "1" or "7" means success.
				final EmailRegisterResponse loginResponse = new EmailRegisterResponse(response);
				final AccountBean accountBean = loginResponse.getRegisterResponse();
				if (accountBean == null) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ViewUtil.showNetworkErrorMessage(NewRegisterActivity.this);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String status = loginResponse.getMapStatus();
							if ("0".equals(status)) {
								// Sign up failed.
								Toast.makeText(NewRegisterActivity.this, R.string.register_failed, Toast.LENGTH_SHORT).show();
							}
							
							if ("1".equals(status) || "7".equals(status)) {
								/**
								 * The register is success.
								 */
								ClientLogger.logEvent("EVENT_USER_SIGN_UP_SUCCESS", NewRegisterActivity.this);
								ViewUtil.showToastMessage(NewRegisterActivity.this, R.string.register_success);
								
								// Success follows the same order as the email path: token, user
								// info, stored account, address book load, login notification.
								String ssoToken = accountBean.getSsoToken();
								ContextManager.getInstance().setSsoToken(ssoToken);
								long userId = loginResponse.getUserId();
								UserInfoBean userInfoBean = generateUserInfoBean(userId);
								accountBean.setUserInfo(userInfoBean);
 								
								/**
								 * Store account information
								 */
								storeAccount(accountBean);
								AddrBookManager.getInstance().load();
								TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.login", new Long(userInfoBean.getUserId()));
								
								// Passes the phone number under "phoneNum" instead of an email
								// "account" extra.
								Intent intent = new Intent();
								intent.putExtra("nickname", nickname);
								intent.putExtra("phoneNum", ptn);
								intent.setClassName(NewRegisterActivity.this, ActivityNames.NEW_REGISTER_GENDER);
								startActivityForResult(intent,CommonActivityRequestCode.REQUEST_CODE_REGISTER);
							}
							// Runs for every status, as in the email path.
							EditProfileFlowUtil.showFailMessage(NewRegisterActivity.this, status);
						}
					});
				}
			}
		});
	}

	/**
	 * Serves the two prebuilt pages from views. Pages are detached and re-attached, never
	 * re-inflated.
	 */
	private class RegisterPagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/**
	 * Drives the send-code button's countdown label and re-enables the button when time runs out.
	 */
	class CustomizeTimeCounter extends CountDownTimer{

		public CustomizeTimeCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// After the full countdown the button offers a resend and becomes clickable again.
			NewRegisterActivity.this.sendConfirmNumber.setText(R.string.re_send_confirm_number);
			NewRegisterActivity.this.sendConfirmNumber.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, rounded down. For example, 45300 ms left shows 45 followed by
			// the seconds unit in brackets.
			NewRegisterActivity.this.sendConfirmNumber.setText(getString(R.string.repeat_send_verify_code)+ "(" + millisUntilFinished/1000 + getString(R.string.common_time_second)+")");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the gender-screen result triggers this. If this activity was launched with a data
		// URI, that URI is opened now.
		if (requestCode == CommonActivityRequestCode.REQUEST_CODE_REGISTER) {  
		    android.net.Uri uri = getIntent().getData();
		    if (uri != null) {
		        String uriStr = uri.toString();
		        // http links open in a web view, with the SSO token added for the app's own pages.
		        // Any other URI is left to TTXUriHelper.distribute.
		        if (uriStr.startsWith("http://")) {
		            if (TTXUriHelper.isOwnPage(uriStr)) {
		                uriStr = TTXUriHelper.addSSOToken(uriStr);
		            }
		            ActivityFlowUtil.startWebView(this, uriStr);
		        } else {
		            TTXUriHelper.distribute(this);
		        }
		    }
		}
		// For every request code, the returned result and data are passed on and this screen
		// closes.
		setResult(resultCode, data);
		finish();
	}
}
