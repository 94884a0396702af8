/*
 * Asks for a replacement verification email and checks the input when the modify button is
 * pressed. Empty or whitespace-only input produces one toast, and input that EmailAddressValidator
 * rejects produces another. Input that passes both checks leads to no further action on this
 * screen.
 */
package com.zenvetix.ttx.module.register.verify;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.EmailAddressValidator;
import com.zenvetix.ttx.util.ViewUtil;

public class ChangeVerifyEmailActivity extends CommonActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_change_verify_email);

        ViewUtil.setScreenTitle(this, R.string.change_verify_email_title);

        final EditText newEmailText = (EditText) findViewById(R.id.new_email);
        Button sendNewEmail = (Button) findViewById(R.id.modify_button);
        sendNewEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String newEmail = newEmailText.getEditableText().toString();
                // Because of trim, input such as "   " counts as empty and gets the prompt instead
                // of going to the validator.
                if (newEmail == null || newEmail.trim().length() == 0)
                {
                    Toast.makeText(ChangeVerifyEmailActivity.this, "enter your new email!",
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // A new validator is created on each click. Only a failed isValid check
                    // produces feedback.
                    EmailAddressValidator emailValidator = new EmailAddressValidator();
                    if (!emailValidator.isValid(newEmail))
                    {
                        Toast.makeText(ChangeVerifyEmailActivity.this,
                                "emial you entered is not valid!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
