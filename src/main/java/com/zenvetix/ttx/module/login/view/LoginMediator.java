/*
 * Runs the login screen. On SHOW_LOGIN it inflates the layout, fills in the saved account id,
 * clears the password and wires the title-bar button. A click checks that both fields are
 * non-empty, logs whether the login is by email or by phone, shows loading and sends CMD_LOGIN.
 * The body is a two-element array of name then password, the order LoginCmd's execute reads.
 */
package com.zenvetix.ttx.module.login.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.EmailAddressValidator;
import com.zenvetix.ttx.util.PasswordValidator;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.log.ClientLogger;

import org.puremvc.java.multicore.interfaces.INotification;

public class LoginMediator extends CommonMediator implements TextWatcher {

    /**
     * The view fields are assigned only while SHOW_LOGIN is handled and stay null until then.
     */
    EditText nameField;

    EditText passwordField;

    TextView loginButton;

    public LoginMediator(final CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public String[] listNotificationInterestsDelegate() {
        return new String[] { "SHOW_LOGIN" };
    }

    @Override
    public void handleNotificationDelegate(final INotification notification) {
        String notificationName = notification.getName();
        if ("SHOW_LOGIN".equals(notificationName)) {
            activity.setContentView(R.layout.login);
            ViewUtil.setScreenTitle(activity, R.string.ttx_login_title);

            nameField = (EditText) activity.findViewById(R.id.name);
            passwordField = (EditText) activity.findViewById(R.id.password);

            // The name is filled in only when a stored account exists and its id is not blank. The
            // id is trimmed first.
            if (ContextManager.getInstance().getAccount() != null) {
                String accountId = ContextManager.getInstance().getAccount().getAccountBean()
                        .getAccountId();
                if (accountId != null && accountId.trim().length() > 0) {
                    nameField.setText(accountId.trim());
                }
            }
            // The password is cleared every time the screen is shown, even when the name is filled
            // in.
            passwordField.setText("");

            nameField.addTextChangedListener(LoginMediator.this);
            passwordField.addTextChangedListener(LoginMediator.this);

            // The title-bar button acts as the login button.
            loginButton = (TextView) activity.findViewById(R.id.title_button);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String name = nameField.getText().toString();
                    // An empty name stops here with a toast before the password is checked. There
                    // is no trim, so a name made only of spaces passes.
                    if (name == null || name.length() == 0) {
                        Toast.makeText(activity, R.string.no_mail, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String password = passwordField.getText().toString();
                    if (password == null || password.length() == 0) {
                        Toast.makeText(activity, R.string.no_password, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Any "@" in the name counts as an email login. Everything else is logged as a
                    // phone login.
                    if (name.contains("@")) {
                        ClientLogger.logEvent("EVENT_USER_LOGIN_BY_EMAIL", LoginMediator.this.activity);
                    }else{
                        ClientLogger.logEvent("EVENT_USER_LOGIN_BY_PHONE", LoginMediator.this.activity);
                    }
                        
                    // Loading is shown before the notification is sent. The login command's error
                    // handlers dismiss it again.
                    activity.showLoading();
                    getFacade().sendNotification("CMD_LOGIN", new String[] { name, password });
                }

            });
        }
    }

    /**
     * Ready means the trimmed name is a valid email or passes TextUtil.isValidPtn, and the
     * untrimmed password passes PasswordValidator. For example, a valid email with a password the
     * validator rejects gives false.
     */
    protected boolean isDataReady() {

        boolean isDataReady = true;

        String email = nameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        
        EmailAddressValidator emailvVlidator = new EmailAddressValidator();
        boolean validEmail = emailvVlidator.isValid(email);
       
        // The flag starts as true, so this line sets it to the name check result.
        isDataReady &= validEmail || TextUtil.isValidPtn(email);

        PasswordValidator passwordValidator = new PasswordValidator();
        isDataReady &= passwordValidator.isValid(password);

        
        return isDataReady;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
