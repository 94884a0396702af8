/*
 * Accepts a password only when it has at least six characters, so "abc12" fails and "abc123"
 * passes.
 */
package com.zenvetix.ttx.util;

import android.text.TextUtils;
import android.widget.AutoCompleteTextView;

public class PasswordValidator implements AutoCompleteTextView.Validator {

    @Override
    public boolean isValid(CharSequence text) {
        return !TextUtils.isEmpty(text) && text.length() >= 6 ? true : false;
    }

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        return null;
    }

}
