/*
 * Lets the user add or change the account email, choosing "add" or "modify" wording from the
 * launching Intent. Tapping the button checks the input on the device, then asks the login proxy
 * to verify the address. Only after that succeeds is a change-email request sent through
 * NetworkTask. On success the activity returns the address as extra "email", writes it into the
 * cached user info and finishes. The newEmail field is set at click time and read later by the
 * asynchronous callbacks, and the loading indicator shown before the chain starts is dismissed
 * along each callback path.
 */
package com.zenvetix.ttx.module.editprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.ChangeEmailRequest;
import com.zenvetix.ttx.network.protocal.ChangeEmailResponse;
import com.zenvetix.ttx.ui.view.KeyboardLayout;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.EmailAddressValidator;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.serviceproxy.DefaultServiceProxyFactory;
import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.fenvovel.ttx.serviceproxy.ILoginProxy;

public class ChangeEmailActivity extends CommonActivity {

    private EditText newEmailText;

    /**
     * Read from the "oldemail" extra; it must be non-null by the time the button is tapped,
     * because the click handler calls equals on it.
     */
    private String oldEmail;

    /**
     * Captured when the button is tapped and read later by the verify-success callback and
     * storeNewAccount, so it holds the text from the last tap, not the live field content.
     */
    private String newEmail;

    private Button sendNewEmailBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_change_email);
        oldEmail = getIntent().getStringExtra("oldemail");
        // Assumes the Intent carries an extras Bundle; a missing "issetemail" key reads as false
        // and gives the modify wording.
        boolean isSetEmail = getIntent().getExtras().getBoolean("issetemail");

        newEmailText = (EditText) findViewById(R.id.new_email);
        sendNewEmailBtn = (Button) findViewById(R.id.modify_button);
        if (isSetEmail) {
            ViewUtil.setScreenTitle(this, R.string.add_email_title);
            newEmailText.setHint(R.string.add_email_hint);
            sendNewEmailBtn.setText(R.string.add_email_btn);
        } else {
            ViewUtil.setScreenTitle(this, R.string.modify_email_title);
            newEmailText.setHint(R.string.modify_email_hint);
            sendNewEmailBtn.setText(R.string.modify_email_btn);
        }
        final KeyboardLayout keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboard_layout);
        // Only states -3 and -2 are handled, both by re-laying out the keyboard layout; any other
        // state is ignored.
        keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

            @Override
            public void onKeyBoardStateChange(int state) {
                switch (state) {
                    case -3:

                        // The short-lived thread hands the relayout back to the UI thread with
                        // runOnUiThread, so requestLayout runs after this listener call has
                        // returned rather than inside it.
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
        sendNewEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check the newEmail is validate or not
                newEmail = newEmailText.getEditableText().toString();
                if (newEmail == null || newEmail.trim().length() == 0) {
                    Toast.makeText(ChangeEmailActivity.this,
                            getString(R.string.email_is_null), Toast.LENGTH_SHORT)
                            .show();
                } else if (oldEmail.equals(newEmail)) {
                    Toast.makeText(ChangeEmailActivity.this,
                            getString(R.string.email_is_same_tip), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    EmailAddressValidator emailValidator = new EmailAddressValidator();
                    if (!emailValidator.isValid(newEmail)) {
                        // The toast's default view is cast to LinearLayout, turned horizontal, and
                        // the inflated icon-and-text layout is appended to it, giving a toast with
                        // an image beside the message.
                        Toast toast = Toast.makeText(ChangeEmailActivity.this, null, Toast.LENGTH_SHORT);
                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                        toastLayout.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout commonToastLayout = (LinearLayout) LayoutInflater.from(ChangeEmailActivity.this).inflate(R.layout.common_toast_layout,
                                null);
                        TextView textTip = (TextView) commonToastLayout.findViewById(R.id.text_tip);
                        textTip.setText(R.string.email_format_error);
                        ImageView imageIcon = (ImageView) commonToastLayout.findViewById(R.id.image_face);
                        imageIcon.setImageResource(R.drawable.remind);
                        toastLayout.addView(commonToastLayout);
                        toast.show();
                    } else {
                        // Each callback path below dismisses this indicator again.
                        showLoading();
                        confirmEmail(newEmail);
                    }
                }
            }
        });
    }

    /**
     * Runs a two-step chain: a verify-account request through the login proxy, and only in
     * onVerifyAccountSuccessfully the actual change-email request through NetworkTask. The email
     * argument is used only for verification; the change request reads the newEmail field.
     */
    protected void confirmEmail(String email) {
        ILoginProxy loginProcy = DefaultServiceProxyFactory.getInstance().createLoginProxy();
        ITNHttpRequest request = loginProcy.createVerifyAccountRequest(email);
        ILoginProxy.IVerifyAccountCallback callback = new ILoginProxy.IVerifyAccountCallback() {

            @Override
            public void onTransactionStart(String s) {

            }

            @Override
            public void onTransactionFinish(String s) {
                dismissLoading();
            }

            @Override
            public void onTransactionError(String s, IErrorMessage iErrorMessage) {
                // Both dismissLoading and the toast run on the UI thread; the activity stays open,
                // so the user can edit the address and tap again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        Toast toast = Toast.makeText(ChangeEmailActivity.this, null, Toast.LENGTH_SHORT);
                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                        toastLayout.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout commonToastLayout = (LinearLayout) LayoutInflater.from(ChangeEmailActivity.this).inflate(R.layout.common_toast_layout,
                                null);
                        TextView textTip = (TextView) commonToastLayout.findViewById(R.id.text_tip);
                        textTip.setText(R.string.duplicate_mail);
                        ImageView imageIcon = (ImageView) commonToastLayout.findViewById(R.id.image_face);
                        imageIcon.setImageResource(R.drawable.pity);
                        toastLayout.addView(commonToastLayout);
                        toast.show();
                    }
                });
            }

            @Override
            public void onTransactionCancel(String s) {

            }

            @Override
            public void onProgressUpdate(String s, int i) {

            }

            @Override
            public void onNetworkError(String s, IErrorMessage iErrorMessage) {
                // Unlike the transaction-error path, dismissLoading here is called before
                // switching to the UI thread; the toast shown is the same duplicate-mail one.
                dismissLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(ChangeEmailActivity.this, null, Toast.LENGTH_SHORT);
                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                        toastLayout.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout commonToastLayout = (LinearLayout) LayoutInflater.from(ChangeEmailActivity.this).inflate(R.layout.common_toast_layout,
                                null);
                        TextView textTip = (TextView) commonToastLayout.findViewById(R.id.text_tip);
                        textTip.setText(R.string.duplicate_mail);
                        ImageView imageIcon = (ImageView) commonToastLayout.findViewById(R.id.image_face);
                        imageIcon.setImageResource(R.drawable.pity);
                        toastLayout.addView(commonToastLayout);
                        toast.show();
                    }
                });
            }

            @Override
            public void onVerifyAccountSuccessfully(String s) {
                // newEmail is read from the field at this point, after verification has finished.
                ChangeEmailRequest changeEmailRequest = new ChangeEmailRequest("", newEmail);
                NetworkTask.execute(changeEmailRequest, new IActionListener() {
                    @Override
                    public void actionFinished(final HttpRequest request, final HttpResponse response) {
                        // On success the result is set to RESULT_OK before the cache update; on
                        // failure a message is shown and no result is set, so the caller receives
                        // the default RESULT_CANCELED. Either way finish() closes the screen.
                        dismissLoading();
                        final ChangeEmailResponse changeEmailResponse = new ChangeEmailResponse(response);
                        if (changeEmailResponse != null) {
                            if (changeEmailResponse.isSucceed()) {
                                Intent i = new Intent();
                                Bundle b = new Bundle();
                                b.putString("email", newEmail);
                                i.putExtras(b);
                                setResult(RESULT_OK, i);
                                storeNewAccount();
                            } else {
                                showMessageOnUiThread(ChangeEmailActivity.this, getString(R.string.change_email_failed));
                            }
                        }
                        finish();
                    }
                });
            }
        };
        loginProcy.sendRequest(request, callback);
    }

    /**
     * Shows the same duplicate-mail toast with the pity icon as the verify callback's error path,
     * after dismissing the loading indicator on the UI thread.
     */
    public void onTransactionError(String s, IErrorMessage iErrorMessage) {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissLoading();
                Toast toast = Toast.makeText(ChangeEmailActivity.this, null, Toast.LENGTH_SHORT);
                LinearLayout toastLayout = (LinearLayout) toast.getView();
                toastLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout commonToastLayout = (LinearLayout) LayoutInflater.from(ChangeEmailActivity.this).inflate(R.layout.common_toast_layout, null);
                TextView textTip = (TextView) commonToastLayout.findViewById(R.id.text_tip);
                textTip.setText(R.string.duplicate_mail);
                ImageView imageIcon = (ImageView) commonToastLayout.findViewById(R.id.image_face);
                imageIcon.setImageResource(R.drawable.pity);
                toastLayout.addView(commonToastLayout);
                toast.show();
            }
        });
    }

    /**
     * Each level of the account chain is null-checked, so a missing account or bean silently skips
     * the update. The email is set on the UserInfoBean the account already holds, mutating it in
     * place, and that bean is then passed to the moments manager.
     */
    private void storeNewAccount() {
        Account account = ContextManager.getInstance().getAccount();
        if (account != null && account.getAccountBean() != null && account.getAccountBean().getUserInfo() != null) {
            UserInfoBean userInfo = account.getAccountBean().getUserInfo();
            userInfo.setEmail(newEmail);
            TTXMomentsManager.getInstance().updateUserInfo(userInfo);
        }
    }
}
