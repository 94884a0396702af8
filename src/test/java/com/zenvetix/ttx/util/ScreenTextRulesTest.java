/*
 * Checks TextUtil's formatting and validation helpers and EmailAddressValidator at their
 * boundaries, under Robolectric where a Context is needed.
 */
package com.zenvetix.ttx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

/** The text rules the screens rest on: phone numbers, nicknames, emails, empty values, ratings, distances, times. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTextRulesTest {

    @Test
    public void phoneNumberIsElevenDigitsStartingWithOne() {
        assertTrue(TextUtil.isValidPtn("13800138000"));
        // Ten digits, twelve digits and a leading 2 each fail.
        assertFalse(TextUtil.isValidPtn("1380013800"));
        assertFalse(TextUtil.isValidPtn("138001380001"));
        assertFalse(TextUtil.isValidPtn("23800138000"));
        // Screens trim before checking, because surrounding spaces fail the rule.
        assertFalse(TextUtil.isValidPtn(" 13800138000"));
        // null gives false rather than an exception.
        assertFalse(TextUtil.isValidPtn(null));
    }

    @Test
    public void nicknameCountsChineseAsTwoAndAcceptsFourToSixteen() {
        Context context = RuntimeEnvironment.getApplication();
        String eightChinese = "\u674e\u96f7\u674e\u96f7\u674e\u96f7\u674e\u96f7";
        // Two Chinese characters count 4, the lower bound.
        assertTrue(TextUtil.checkNickNameLength("\u674e\u96f7", context));
        // Eight Chinese characters count 16, the upper bound, still accepted.
        assertTrue(TextUtil.checkNickNameLength(eightChinese, context));
        // The nickname watchers drop characters once the length passes 16.
        assertEquals(17, TextUtil.getNickNameLength(eightChinese + "a"));
        // Latin letters count one each.
        assertEquals(3, TextUtil.getNickNameLength("abc"));
    }

    @Test
    public void emailNeedsLocalPartAtAndDomainWithTopLevel() {
        EmailAddressValidator validator = new EmailAddressValidator();
        assertTrue(validator.isValid("john.doe@mail.example.com"));
        // A domain with no dot, and so no top level, fails.
        assertFalse(validator.isValid("john.doe@mail"));
        assertFalse(validator.isValid("john doe@example.com"));
        assertFalse(validator.isValid(null));
    }

    @Test
    public void missingValuesGiveEmptyText() {
        // replaceAll passes null through as null; only getTimeDesc below turns a missing value
        // into "".
        assertNull(TextUtil.replaceAll(null, "\n", ";"));
        assertEquals("010-1;010-2", TextUtil.replaceAll("010-1\n010-2", "\n", ";"));
        // The cast selects the Date overload; getTimeDesc also takes a long.
        assertEquals("", TextUtil.getTimeDesc((Date) null));
    }

    @Test
    public void ratingHasOneDecimalRoundedHalfUp() {
        // 4.25 is exact in binary, so this is a true tie; half-up gives 4.3 where half-even would
        // give 4.2.
        assertEquals("4.3", TextUtil.decimalFormat(4.25));
        // An integer still shows one decimal.
        assertEquals("4.0", TextUtil.decimalFormat(4));
    }

    @Test
    public void distanceIsFarawayFromFiftyKilometres() {
        assertFalse(TextUtil.checkDistanceFaraway(49999));
        // The boundary is inclusive: 50000 is far and 49999 is not.
        assertTrue(TextUtil.checkDistanceFaraway(50000));
    }

    @Test
    public void timesAreFormattedForRangesListsAndTodaysChat() {
        Calendar calendar = Calendar.getInstance();
        // The time is built and formatted in the same default zone, so the strings hold in any
        // zone. Leftover milliseconds do not matter at minute precision.
        calendar.set(2012, Calendar.MAY, 31, 14, 30, 0);
        long time = calendar.getTimeInMillis();
        assertEquals("2012.05.31", TextUtil.getShortTimeDesc(time));
        assertEquals("05-31 14:30", TextUtil.getShortTimeDesc2(time));
        assertEquals("2012-05-31 14:30", TextUtil.getTimeDesc(time));

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // (10 × 60 + 30) × 60 × 1000 = 37,800,000 ms after today's midnight. Only the time is
        // expected, since the message is from today.
        long todayAtHalfPastTen = today.getTimeInMillis() + (10 * 60 + 30) * 60 * 1000L;
        assertEquals("10:30",
                TextUtil.formatImMessageTime(RuntimeEnvironment.getApplication(), todayAtHalfPastTen));
    }
}
