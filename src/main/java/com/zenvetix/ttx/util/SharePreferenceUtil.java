/*
 * Wraps SharedPreferences access in two ways. The Sina and Tencent share flags live in a private
 * file named by SHARE_THIRD_PARTY_FLAG and default to false. The generic string, long and boolean
 * accessors use a file named after the runtime class of the passed Context, so a value written
 * through one Context class is only read back through the same class. With a null Context, setters
 * do nothing and getters return null, 0 or false.
 */
package com.zenvetix.ttx.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharePreferenceUtil {
	public static final String SHARE_THIRD_PARTY_FLAG = "share_weibo_flags";
	public static final String PREF_KEY_SINA = "sina_share";
	public static final String PREF_KEY_TENCENT = "tencent_share";
	public static final String KEY_BOOL_LOG_EVENT_SHOW_PROMPT = "log_show_prompt";
	public static final String LAST_HOTSPOT_REQUEST_TIME = "last_hotspot_request_time";
	
	public static boolean getSinaShareStatus(Context context) {
	    boolean isShared = false;
	    SharedPreferences f_atomic_preferences = context.getSharedPreferences(SHARE_THIRD_PARTY_FLAG, Context.MODE_PRIVATE);
	    isShared = f_atomic_preferences.getBoolean(PREF_KEY_SINA, false);
	    return isShared;
	}

	/**
	 * Stores isShared under PREF_KEY_SINA as given, whether true or false.
	 */
	public static void resetSinaShareStatus(Context context, boolean isShared) {
	    SharedPreferences f_atomic_preferences = context.getSharedPreferences(SHARE_THIRD_PARTY_FLAG, Context.MODE_PRIVATE);
	    SharedPreferences.Editor prefs = f_atomic_preferences.edit();
	    prefs.putBoolean(PREF_KEY_SINA, isShared);
	    prefs.commit();
	}
	public static boolean getTencentShareStatus(Context context) {
	    boolean isShared = false;
	    SharedPreferences f_atomic_preferences = context.getSharedPreferences(SHARE_THIRD_PARTY_FLAG, Context.MODE_PRIVATE);
	    isShared = f_atomic_preferences.getBoolean(PREF_KEY_TENCENT, false);
	    return isShared;
	}

	/**
	 * Works like resetSinaShareStatus, but for PREF_KEY_TENCENT.
	 */
	public static void resetTencentShareStatus(Context context, boolean isShared) {
	    SharedPreferences f_atomic_preferences = context.getSharedPreferences(SHARE_THIRD_PARTY_FLAG, Context.MODE_PRIVATE);
	    SharedPreferences.Editor prefs = f_atomic_preferences.edit();
	    prefs.putBoolean(PREF_KEY_TENCENT, isShared);
	    prefs.commit();
	}
    private static final String IS_INTERNAL_USER = "isInternalUser";

    public static void setString(Context context, String key, String value) {
        if (null != context) {
            // An Activity and the Application object therefore use different files, and mode 0 is
            // Context.MODE_PRIVATE.
            String name = context.getClass().getName();
            SharedPreferences preference = context.getSharedPreferences(name, 0);;
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(key, value);
            // commit writes synchronously before it returns, and its success result is ignored.
            editor.commit();
        }
    }

    public static String getString(Context context, String key) {
        String result = null;

        if (null != context) {
            String name = context.getClass().getName();
            SharedPreferences preference = context.getSharedPreferences(name, 0);
            result = preference.getString(key, null);
        }

        return result;
    }

    public static void setLong(Context context, String key, long value) {
        if (null != context) {
            String name = context.getClass().getName();
            SharedPreferences preference = context.getSharedPreferences(name, 0);;
            SharedPreferences.Editor editor = preference.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static long getLong(Context context, String key) {
        long result = 0;
        if (null != context) {
            String name = context.getClass().getName();
            SharedPreferences preference = context.getSharedPreferences(name, 0);
            // An unset key reads as 0, which cannot be told apart from a stored 0.
            result = preference.getLong(key, 0);
        }
        return result;
    }

    public static void setBoolean(Context context, String key, boolean value) {
        if (null != context) {
            String name = context.getClass().getName();
            SharedPreferences preference = context.getSharedPreferences(name, 0);
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        boolean result = false;
        if (null != context) {
            String name = context.getClass().getName();
            SharedPreferences preference = context.getSharedPreferences(name, 0);
            result = preference.getBoolean(key, false);
        }

        return result;
    }

    /**
     * Reads through getBoolean, so this sees only a value written by setBoolean through a Context
     * of the same class, and an unset key means false.
     */
    public static boolean isInternalUser(Context context) {
        return getBoolean(context, IS_INTERNAL_USER);
    }
}
