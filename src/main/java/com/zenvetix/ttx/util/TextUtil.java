/*
 * Turns raw values into display text for the screens and checks user input. Times are shown in
 * three ways: fixed patterns, chat labels measured from today's local midnight
 * (formatImMessageTime), or elapsed-time labels measured from the current clock (timeTillNow).
 * getTodayStart and isThisYear serve the last two. formatDistance relies on checkDistanceFaraway,
 * and checkNickNameLength on getNickNameLength. Labels come from string resources, through the
 * caller's context, or through the application instance in formatDistance.
 */
package com.zenvetix.ttx.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.MainApplication;
import com.fenvovel.ttx.data.util.StringUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text formatting shared by the screens: times, distances, numbers, nicknames and phone numbers.
 * All times are epoch milliseconds. Date patterns read from resources are SimpleDateFormat
 * patterns.
 */
public class TextUtil {

    /**
     * 60 * 1000L is worked out as a long. HOUR and DAY build on it, so DAY is 86,400,000 ms.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Distances from this many metres up are shown as "faraway", see checkDistanceFaraway.
     */
    private static final long FARAWAY_DISTANCE = 50000L;

    /**
     * Nickname length limits, counted by getNickNameLength.
     */
    private static final int NICKNAME_MIN_LENGTH = 4;
    private static final int NICKNAME_MAX_LENGTH = 16;

    /**
     * CJK ideographs U+4E00 to U+9FA5, the range NickNameValidator accepts, count two each.
     */
    private static final char CJK_MIN_CHAR = '\u4E00';
    private static final char CJK_MAX_CHAR = '\u9FA5';

    /**
     * Mainland mobile numbers: 11 digits starting with 1, e.g. "13800138000".
     */
    private static final Pattern PTN_PATTERN = Pattern.compile("1\\d{10}");

    /**
     * A clock time such as "8:00" or "22:30" inside a business hours entry.
     */
    private static final Pattern CLOCK_TIME_PATTERN = Pattern.compile("(\\d{1,2}):(\\d{2})");

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one. Calendar numbers the days from Sunday = 1 to
     * Saturday = 7, so this order must start with Sunday.
     */
    private static final int[] WEEKDAY_RES_IDS = new int[] { R.string.common_time_sunday,
            R.string.common_time_monday, R.string.common_time_tuesday, R.string.common_time_wednesday,
            R.string.common_time_thursday, R.string.common_time_friday, R.string.common_time_saturday };

    /**
     * Replaces every literal occurrence of target (not a regular expression), e.g. "a;b" with ";"
     * and " " gives "a b".
     * 
     * @return null when src is null.
     */
    public static String replaceAll(String src, String target, String replacement) {
        if (src == null) {
            return null;
        }
        // String.replace takes target literally, so characters such as '.' or '$' need no
        // escaping.
        return src.replace(target, replacement);
    }

    /**
     * True for a mobile number of 11 digits starting with 1. Null, and text with spaces or other
     * characters, is invalid.
     */
    public static boolean isValidPtn(String ptn) {
        return ptn != null && PTN_PATTERN.matcher(ptn).matches();
    }

    /**
     * CJK ideographs count 2 and every other character 1, so "ab" is 2 and two ideographs are 4.
     * Null is 0.
     */
    public static int getNickNameLength(String nickName) {
        if (nickName == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < nickName.length(); i++) {
            char ch = nickName.charAt(i);
            // Each char is one UTF-16 unit, so a character stored as a surrogate pair, such as an
            // emoji, adds 1 twice, giving 2.
            length += (ch >= CJK_MIN_CHAR && ch <= CJK_MAX_CHAR) ? 2 : 1;
        }
        return length;
    }

    /**
     * Checks the nickname length (as getNickNameLength counts it) is 4 to 16. Otherwise a toast
     * says it is too short or too long, and false is returned.
     */
    public static boolean checkNickNameLength(String nickName, Context context) {
        // A null name measures 0, so it takes the too-short branch and shows that toast.
        int length = getNickNameLength(nickName);
        if (length < NICKNAME_MIN_LENGTH) {
            Toast.makeText(context, R.string.nickname_too_short, Toast.LENGTH_SHORT).show();
            return false;
        } else if (length > NICKNAME_MAX_LENGTH) {
            Toast.makeText(context, R.string.nickname_too_long, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * One decimal, halves rounded up, e.g. 4.25 gives "4.3" and 4 gives "4.0".
     */
    public static String decimalFormat(double value) {
        // A new formatter is made on each call, so callers on different threads never share one.
        // It takes its symbols from the default locale, so the decimal mark can be a comma.
        DecimalFormat format = new DecimalFormat("0.0");
        // DecimalFormat rounds HALF_EVEN by default, which would turn 4.25 into "4.2".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * Thousands separators, e.g. 12345678 gives "12,345,678".
     */
    public static String formatNumber(long number) {
        // The group size comes from the pattern and the separator from the default locale.
        // Negatives keep their sign, e.g. -1234 gives "-1,234".
        return new DecimalFormat("#,##0").format(number);
    }

    /**
     * True from 50000 m up. Such distances are shown as the faraway text and 50 km.
     */
    public static boolean checkDistanceFaraway(long distance) {
        // A distance of exactly 50000 already counts as faraway.
        return distance >= FARAWAY_DISTANCE;
    }

    /**
     * Same rules as ViewUtil.setupDistanceView: below 1000 m whole metres ("850m"), up to 50000 m
     * kilometres with at most one decimal ("1.6km", "2km"), beyond that the faraway text and
     * "50km". Units are the poi_distance_* strings.
     */
    public static String formatDistance(float distance) {
        Context context = MainApplication.getInstance();
        String kmUnit = context.getString(R.string.poi_distance_km_unit);
        // The cast drops the fraction, so 49999.9 m is not faraway. It goes to the kilometre
        // branch, where 49.9999 rounds to "50km" without the faraway text.
        if (checkDistanceFaraway((long) distance)) {
            return context.getString(R.string.poi_distance_faraway_text) + (FARAWAY_DISTANCE / 1000)
                    + kmUnit;
        } else if (distance >= 1000) {
            // The "#0.#" pattern drops a trailing zero and rounds HALF_EVEN, e.g. 1640 m gives
            // "1.6km" and 2000 m gives "2km".
            return new DecimalFormat("#0.#").format(distance / 1000f) + kmUnit;
        } else {
            // Math.round on a float gives an int, rounding halves up, e.g. 849.5 gives "850m".
            return Math.round(distance) + context.getString(R.string.poi_distance_m_unit);
        }
    }

    /**
     * Date only, e.g. "2012.05.31". Used for validity ranges such as "2012.05.01 - 2012.05.31".
     */
    public static String getShortTimeDesc(long time) {
        // Every date pattern in this class formats in the device's default time zone. Each call
        // builds a new SimpleDateFormat, which is not thread-safe, so concurrent callers never
        // share one.
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(time));
    }

    /**
     * Month, day and time without the year, e.g. "05-31 14:30".
     */
    public static String getShortTimeDesc2(long time) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
    }

    /**
     * Full date and time, e.g. "2012-05-31 14:30".
     */
    public static String getTimeDesc(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * Same as getTimeDesc(long). A null date gives "".
     */
    public static String getTimeDesc(Date date) {
        if (date == null) {
            return "";
        }
        // Both overloads share the pattern of getTimeDesc(long).
        return getTimeDesc(date.getTime());
    }

    /**
     * Date, weekday and time, e.g. "2012-05-31 Thursday 14:30"; the weekday is the
     * common_time_<weekday> string.
     */
    public static String getDetailedTimeDesc(Activity activity, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Sunday is DAY_OF_WEEK 1, so a Thursday (5) reads WEEKDAY_RES_IDS[4]. The Calendar uses
        // the default zone, the same zone as the formatters below.
        String weekday = activity.getString(WEEKDAY_RES_IDS[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        // The date and clock halves are formatted from the same instant, so they cannot fall on
        // two sides of midnight.
        Date date = new Date(time);
        return new SimpleDateFormat("yyyy-MM-dd").format(date) + " " + weekday + " "
                + new SimpleDateFormat("HH:mm").format(date);
    }

    /**
     * The date as parameters for StringUtil.processPattern. Element 0 is the whole date, built from
     * the score_goods_time_format_text pattern with ${0} year, ${1} month, ${2} day (no leading
     * zeros); e.g. "${0}-${1}-${2}" gives "2012-5-31".
     */
    public static String[] getTime(Activity activity, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar.MONTH counts from zero, hence the + 1: May is 4 and prints as "5".
        String date = StringUtil.processPattern(activity.getString(R.string.score_goods_time_format_text),
                String.valueOf(calendar.get(Calendar.YEAR)),
                String.valueOf(calendar.get(Calendar.MONTH) + 1),
                String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        return new String[] { date };
    }

    /**
     * Each clock time in a business hours entry gets its part of day and a 12-hour clock: before
     * 6:00 poi_time_daybreak, before 12:00 poi_time_moring, before 18:00 poi_time_afternoon, else
     * poi_time_evening. E.g. "08:00-22:00" gives morning "8:00" and evening "10:00"; other text is
     * kept as it is.
     */
    public static String bussinessTime(Activity activity, String time) {
        // A string with no clock time passes through the loop untouched, and appendTail returns it
        // unchanged.
        if (time == null) {
            return "";
        }
        Matcher matcher = CLOCK_TIME_PATTERN.matcher(time);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // Group 1 holds only one or two digits, so parseInt cannot fail. The minutes stay as
            // text, which keeps a leading zero such as "05".
            int hour = Integer.parseInt(matcher.group(1));
            String minute = matcher.group(2);
            int partOfDay;
            if (hour < 6) {
                partOfDay = R.string.poi_time_daybreak;
            } else if (hour < 12) {
                partOfDay = R.string.poi_time_moring;
            } else if (hour < 18) {
                partOfDay = R.string.poi_time_afternoon;
            } else {
                partOfDay = R.string.poi_time_evening;
            }
            // 12:30 stays 12:30 (afternoon); 22:00 becomes 10:00 and 24:00 becomes 12:00 (evening).
            int displayHour = hour > 12 ? hour - 12 : hour;
            matcher.appendReplacement(result,
                    Matcher.quoteReplacement(activity.getString(partOfDay) + displayHour + ":" + minute));
        }
        // Copies everything after the last match, such as text that follows the hours.
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Time of a chat message: "14:30" today, yesterday's string and "14:30" for yesterday, the
     * time_format_month_day date and "14:30" earlier this year, "2011-12-31 14:30" before that.
     */
    public static String formatImMessageTime(Context context, long time) {
        Date date = new Date(time);
        String clock = new SimpleDateFormat("HH:mm").format(date);
        long todayStart = getTodayStart();
        // These are calendar days, not 24-hour spans. A message sent at 23:50 yesterday and read
        // at 00:10 today shows as yesterday, while one sent at 00:10 today shows only its clock
        // even when read at 23:50.
        if (time >= todayStart) {
            return clock;
        } else if (time >= todayStart - DAY) {
            return context.getString(R.string.yesterday) + " " + clock;
        } else if (isThisYear(time)) {
            return new SimpleDateFormat(context.getString(R.string.time_format_month_day)).format(date)
                    + " " + clock;
        } else {
            return new SimpleDateFormat("yyyy-MM-dd").format(date) + " " + clock;
        }
    }

    /**
     * Same as timeTillNow(time, context, false).
     */
    public static String timeTillNow(long time, Context context) {
        return timeTillNow(time, context, false);
    }

    /**
     * How long ago the time was: under a minute (or in the future) common_time_justnow, under an
     * hour "N" common_time_minute common_time_ago, under a day "N" common_time_hour
     * common_time_ago. Older times:
     * <ul>
     * <li>isRelativeOnly true: days ("N" common_time_day common_time_ago) up to 30 days, then
     * months (common_time_month) up to a year, then years (common_time_year);</li>
     * <li>isRelativeOnly false: the date, time_format_month_day this year, "yyyy-MM-dd" before.</li>
     * </ul>
     * A time of 0 or less is common_time_unknow.
     */
    public static String timeTillNow(long time, Context context, boolean isRelativeOnly) {
        // Zero and negative times are reported as unknown before any subtraction is done.
        if (time <= 0) {
            return context.getString(R.string.common_time_unknow);
        }
        // Spans here are measured in plain milliseconds from the current clock, so a "day" means
        // 24 elapsed hours, not a calendar day as in formatImMessageTime.
        long diff = System.currentTimeMillis() - time;
        String ago = context.getString(R.string.common_time_ago);
        if (diff < MINUTE) {
            return context.getString(R.string.common_time_justnow);
        } else if (diff < HOUR) {
            // Integer division rounds down, e.g. 119 seconds is 1 minute. No space is put between
            // the number and the strings, so any spacing must come from the resources.
            return (diff / MINUTE) + context.getString(R.string.common_time_minute) + ago;
        } else if (diff < DAY) {
            return (diff / HOUR) + context.getString(R.string.common_time_hour) + ago;
        }

        if (isRelativeOnly) {
            // E.g. 45 days gives 45 / 30 = 1 month, and 800 days gives 800 / 365 = 2 years.
            long days = diff / DAY;
            if (days < 30) {
                return days + context.getString(R.string.common_time_day) + ago;
            } else if (days < 365) {
                return (days / 30) + context.getString(R.string.common_time_month) + ago;
            } else {
                return (days / 365) + context.getString(R.string.common_time_year) + ago;
            }
        } else if (isThisYear(time)) {
            return new SimpleDateFormat(context.getString(R.string.time_format_month_day))
                    .format(new Date(time));
        } else {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
        }
    }

    /**
     * Midnight at the start of today, local time.
     */
    private static long getTodayStart() {
        Calendar calendar = Calendar.getInstance();
        // getInstance starts at the current time in the default zone. Setting these four fields to
        // zero keeps the date and gives its 00:00:00.000.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static boolean isThisYear(long time) {
        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        // This year is read before setTimeInMillis moves the same calendar to the given time.
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) == thisYear;
    }
}
