/*
 * Decides whether the text of an AutoCompleteTextView is an e-mail address by matching the whole
 * text against one compiled pattern that every instance shares.
 */
package com.zenvetix.ttx.util;

import android.widget.AutoCompleteTextView;

import java.util.regex.Pattern;

public class EmailAddressValidator implements AutoCompleteTextView.Validator {
    /**
     * A local part of letters, digits and ._%+- then "@", then one or more domain labels and a
     * top-level domain of at least two letters, e.g. "john.doe@mail.example.com". The whole text
     * must match, so surrounding spaces make it invalid.
     */
    private static final String EMAIL_PATTERN = "[A-Za-z0-9._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}";
    private static Pattern validator = Pattern.compile(EMAIL_PATTERN);

    /**
     * Null or empty text is invalid.
     */
    @Override
    public boolean isValid(CharSequence text) {
        // matches() needs the whole text to fit the pattern, so an address inside other text
        // fails, where find() would accept it.
        return text != null && validator.matcher(text).matches();
    }

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        // No corrected text is built for invalid input.
        return null;
    }

}
