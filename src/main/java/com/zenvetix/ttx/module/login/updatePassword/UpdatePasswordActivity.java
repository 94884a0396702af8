package com.zenvetix.ttx.module.login.updatePassword;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CommonSelfProfileCmd;
import com.zenvetix.ttx.util.PasswordValidator;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.serviceproxy.DefaultServiceProxyFactory;
import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.fenvovel.ttx.serviceproxy.ILoginProxy;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;
import com.fenvovel.ttx.network.request.ITNHttpRequest;

/**
 * Renews an expired password (ActivityNames.UPDATE_PASSWORD). The login has already handed over
 * the token; the "accountBean" extra is the signed-in AccountBean as JSON. The new password goes
 * to /identity/updatePassword, and then the login goes on as after a plain password login: the
 * profile is fetched and the account stored (CommonSelfProfileCmd).
 */
public class UpdatePasswordActivity extends CommonActivity {

    private AccountBean accountBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_change_password);
        ViewUtil.setScreenTitle(this, R.string.reset_password);
        accountBean = JsonSerializer.getInstance().fromJsonString(getIntent().getStringExtra("accountBean"),
                AccountBean.class);
        // Only the new password is asked for.
        findViewById(R.id.current_password).setVisibility(View.GONE);
        final EditText newPassword = (EditText) findViewById(R.id.new_password);
        findViewById(R.id.modify_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String password = newPassword.getText().toString();
                if (!new PasswordValidator().isValid(password)) {
                    Toast.makeText(UpdatePasswordActivity.this, R.string.new_password_at_least_6_digits,
                            Toast.LENGTH_SHORT).show();
                } else {
                    updatePassword(password);
                }
            }
        });
    }

    private void updatePassword(final String password) {
        showLoading();
        ILoginProxy proxy = DefaultServiceProxyFactory.getInstance().createLoginProxy();
        ITNHttpRequest request = proxy.createUpdatePasswordRequest(password);
        proxy.sendRequest(request, new ILoginProxy.IUpdatePwdCallback() {

            @Override
            public void onUpdatePwdSuccessfully(String requestId) {
                accountBean.setPassword(password);
                CommonSelfProfileCmd.execute(UpdatePasswordActivity.this, accountBean);
            }

            @Override
            public void onTransactionStart(String requestId) {
            }

            @Override
            public void onTransactionFinish(String requestId) {
                dismissLoading();
            }

            @Override
            public void onTransactionError(String requestId, IErrorMessage errorMessage) {
                dismissLoading();
                showMessageOnUiThread(R.string.change_pwd_failed);
            }

            @Override
            public void onTransactionCancel(String requestId) {
                dismissLoading();
            }

            @Override
            public void onProgressUpdate(String requestId, int percent) {
            }

            @Override
            public void onNetworkError(String requestId, IErrorMessage errorMessage) {
                dismissLoading();
                ViewUtil.showNetworkErrorMessage(UpdatePasswordActivity.this);
            }
        });
    }
}
