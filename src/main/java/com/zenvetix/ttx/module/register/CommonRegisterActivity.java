/*
 * Base class for the registration screens. It holds the sign-up status codes that subclasses
 * compare against the server's status string, keeps the form values in static fields, and gives
 * default handling for service-proxy callbacks. When a child screen started with
 * REQUEST_CODE_REGISTER returns RESULT_OK, this screen also returns RESULT_OK and finishes, so a
 * successful result closes each screen of the chain in turn. Transaction and network errors
 * dismiss the loading indicator and show a message.
 */
package com.zenvetix.ttx.module.register;

import android.content.Intent;
import android.widget.Toast;

import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.fenvovel.ttx.serviceproxy.IServiceProxyCallback;

public abstract class CommonRegisterActivity extends CommonActivity implements IServiceProxyCallback {

    public static final int REQUEST_CODE_REGISTER = 100;
    public static final String SIGN_UP_FAIL = "0";// 注册失败
    public static final String SIGN_UP_SUCCESS = "1";// 注册成功
    public static final String SIGN_UP_EMAIL_AND_NICKNAME_DUPLICATE = "2";// 邮箱和昵称都重复
    public static final String SIGN_UP_EMAIL_DUPLICATE = "3";// email重复
    public static final String SIGN_UP_NICKNAME_DUPLICATE = "4";
    public static final String SIGN_UP_NICKNAME_INVALID = "5";
    public static final String SIGN_UP_CONTAIN_BLOCK_WORD = "6";
    public static final String SIGN_UP_CREATED = "7";// 已经创建
    public static final String SIGN_UP_PHONE_DUPLICATE = "8";// 电话重复
    public static final String SIGN_UP_PHONE_AND_NICKNAME_DUPLICATE = "9";// 手机和昵称都重复
    public static final String SIGN_UP_EMAIL_AND_PHONE_DUPLICATE = "10";// 邮箱和手机都重复
    public static final String SIGN_UP_RESERVED_WORD = "11";// 保留字
    public static final String SIGN_UP_VERIFY_CODE_ERROR = "12";
    /**
     * These fields are static, so their values are shared by every registration screen and
     * instance and stay set after an activity finishes. NewEmailActivity writes nickname, password
     * and email before building its request.
     */
    protected static String photoFile;
    protected static String city;
    protected static String email;
    protected static String nickname;
    protected static String password;
    protected static String ptn;
    protected static int sex;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result goes to the superclass handler.
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTransactionError(String requestId, IErrorMessage errorMessage) {
        dismissLoading();

        final IErrorMessage err = errorMessage;
        
        // The toast is posted to the UI thread because the callback may arrive on another thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(CommonRegisterActivity.this, err.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onNetworkError(String requestId, IErrorMessage errorMessage) {
        dismissLoading();
        // Unlike a transaction error, the server's message is not shown here; a generic network
        // error message is used instead.
        ViewUtil.showNetworkErrorMessage(this);
    }

    @Override
    public void onTransactionStart(String requestId) {
    }

    @Override
    public void onTransactionCancel(String requestId) {

    }

    @Override
    public void onProgressUpdate(String requestId, int progress) {

    }
}
