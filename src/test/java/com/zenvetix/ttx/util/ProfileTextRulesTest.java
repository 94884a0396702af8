/*
 * Plain JUnit checks, without Robolectric, of NickNameValidator and PasswordValidator against
 * accepted and rejected samples.
 */
package com.zenvetix.ttx.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The nickname and password rules that registering, logging in and editing a profile rest on. */
public class ProfileTextRulesTest {

    @Test
    public void nicknameTakesLettersDigitsUnderscoreAndChineseOnly() {
        NickNameValidator validator = new NickNameValidator();
        assertTrue(validator.isValid("li_lei2012"));
        // Chinese characters may be mixed with Latin letters.
        assertTrue(validator.isValid("\u674e\u96f7abc"));
        assertFalse(validator.isValid("li lei"));
        assertFalse(validator.isValid("lilei!"));
        // A single character outside the accepted set rejects the name, even at its start.
        assertFalse(validator.isValid("\u3001lilei"));
    }

    @Test
    public void passwordNeedsSixCharacters() {
        PasswordValidator validator = new PasswordValidator();
        assertTrue(validator.isValid("123456"));
        // Five characters fail, so six is the lower bound.
        assertFalse(validator.isValid("12345"));
        assertFalse(validator.isValid(""));
        // null is rejected rather than throwing.
        assertFalse(validator.isValid(null));
    }
}
