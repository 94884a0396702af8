/*
 * Asks for a phone number, checks it, and requests a verification code for it from the login
 * service, then opens a screen chosen by the result string. The click handler stores the number in
 * phoneNum, shows loading and calls sendVerifyCode. The callback dismisses loading and reads
 * phoneNum again to pass it on as the "ptn" extra. Result "1", or "2"/"3" when the stored account
 * has no mobile, leads to phone registration verify; "2"/"3" with a mobile leads to the synced
 * address book; "0" opens the phone contact match entry.
 */
package com.zenvetix.ttx.module.friends.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.serviceproxy.DefaultServiceProxyFactory;
import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.fenvovel.ttx.serviceproxy.ILoginProxy;

public class SyncContactActivity extends CommonActivity {
	EditText phoneNumText;
	/**
	 * Set by the click handler before the request and read in the success callback, so it holds
	 * the number that was sent.
	 */
	String phoneNum;
	
	/**
	 * Sent as the verify-code type for every request from this screen.
	 */
	private int CHECK_VERIFY_TYPE_PHONE = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       setContentView(R.layout.new_phone_match_enter_number);
	   ViewUtil.setScreenTitle(this, R.string.phone_contact_match);
	   final EditText phoneNumText = (EditText)findViewById(R.id.phone_number);
       phoneNumText.setText("");
       phoneNumText.requestFocus();
	   // The keyboard request is posted to run 100 ms later instead of being made inside onCreate.
	   phoneNumText.postDelayed(new Runnable() {
		    public void run() {
		        InputMethodManager inputMgr = (InputMethodManager)SyncContactActivity.this.getSystemService(
		                Context.INPUT_METHOD_SERVICE);
		        inputMgr.showSoftInput(phoneNumText, InputMethodManager.SHOW_IMPLICIT);
		      }
		 },100);

        RelativeLayout next = (RelativeLayout)findViewById(R.id.action_next);
        
        next.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				phoneNum=phoneNumText.getEditableText().toString();
                
                // An invalid number shows a tip and sends nothing, so loading is never shown for
                // it.
                if(!TextUtil.isValidPtn(phoneNum)){
                	Toast.makeText(SyncContactActivity.this, getString(R.string.phone_num_error_tip), Toast.LENGTH_SHORT).show();
                }else{
                	showLoading();
                	sendVerifyCode(phoneNum,CHECK_VERIFY_TYPE_PHONE);
                }
				
			}
        	
        });
	}
	
	/**
	 * Creates a fresh login proxy for each call. Both transaction and network errors dismiss
	 * loading and show a failure toast on the UI thread.
	 */
	protected void sendVerifyCode(String phoneNumber, int type) {
		ILoginProxy proxy = DefaultServiceProxyFactory.getInstance()
				.createLoginProxy();
		ITNHttpRequest request = proxy.createSendVerifyCodeRequest(phoneNumber, type);
		proxy.sendRequest(request, new ILoginProxy.ISendVerifyCodeCallback() {

			@Override
			public void onTransactionStart(String transactionId) {

			}

			@Override
			public void onTransactionFinish(String transactionId) {
				dismissLoading();
			}

			@Override
			public void onTransactionError(String transactionId, IErrorMessage error) {
				SyncContactActivity.this.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						dismissLoading();
						Toast.makeText(SyncContactActivity.this, R.string.send_verify_code_failed,
								Toast.LENGTH_LONG).show();
					}
					
				});
			}

			@Override
			public void onTransactionCancel(String transactionId) {

			}

			@Override
			public void onProgressUpdate(String transactionId, int progress) {

			}

			@Override
			public void onNetworkError(String transactionId, IErrorMessage error) {
				// Network errors are handled exactly like transaction errors.
				this.onTransactionError(transactionId, error);
			}

			@Override
			public void onSendVerifyCodeSuccessfully(String transID, String result) {
				dismissLoading();
				// A result string other than "0" to "3" only dismisses loading and stays here. "0"
				// starts the next screen without finishing this one, so back returns here.
				if("0".equals(result)){
                     Intent intent = new Intent();
                     intent.setClassName(SyncContactActivity.this, ActivityNames.MATCH_PHONE_CONTACT_ENTRY);                    
                     startActivity(intent);
				}else if("1".equals(result)){
					Intent intent = new Intent();
					intent.putExtra("isFromSyncContact", true);
					intent.putExtra("ptn", phoneNum);
					intent.setClassName(SyncContactActivity.this,
							ActivityNames.PHONE_REGISTER_VERIFY);
					startActivity(intent);
					finish();
				}else if("2".equals(result)||"3".equals(result)){
					// Goes to the synced address book only when an account exists and its user
					// info has a mobile; otherwise the number goes through registration verify.
					UserInfoBean newUserInfobean=null;
					Account account = ContextManager.getInstance().getAccount();
					if (account != null) {
						 newUserInfobean = account
								.getAccountBean().getUserInfo();
					}
					String oldMobile=null;
					if(newUserInfobean!=null){
						oldMobile=newUserInfobean.getMobile();
					}
					if(oldMobile!=null){
						Intent intent = new Intent();
	                    intent.setClassName(SyncContactActivity.this, ActivityNames.VIEW_SYNC_ADDRESS_BOOK);                    
	                    startActivity(intent);
	                    finish();
					}else{
						Intent intent = new Intent();
						intent.putExtra("isFromSyncContact", true);
						intent.putExtra("ptn", phoneNum);
						intent.setClassName(SyncContactActivity.this,
								ActivityNames.PHONE_REGISTER_VERIFY);
						startActivity(intent);
						finish();
					}					
				}				
			}

		});
	}
	
}
