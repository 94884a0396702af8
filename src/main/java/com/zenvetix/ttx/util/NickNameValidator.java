/*
 * Checks nicknames for an AutoCompleteTextView by requiring the whole text to match
 * NICKNAME_PATTERN, and fixText offers no replacement.
 */
package com.zenvetix.ttx.util;

import android.widget.AutoCompleteTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NickNameValidator implements AutoCompleteTextView.Validator {
    /**
     * Accepts ASCII letters, digits, underscore and Chinese characters U+4E00 to U+9FA5 at any
     * length, so the empty string matches.
     */
    private static final String NICKNAME_PATTERN = "[a-zA-Z0-9_[\u4E00-\u9FA5]]*";
    private static Pattern validator = Pattern.compile(NICKNAME_PATTERN);
    private static final char minCh = '\u4E00';
    private static final char maxCh = '\u9FA5';
    private static final int MIN_LENGTH = 4;
    private static final int MAX_LENGTH = 12;

    @Override
    public boolean isValid(CharSequence text) {
        Matcher m = validator.matcher(text);
        return m.matches();
    }

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        return null;
    }

}
