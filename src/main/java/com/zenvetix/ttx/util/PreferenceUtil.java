/*
 * Reads two display flags from the app's default SharedPreferences: automatic load-more, on when
 * the key is unset, and image display, off when it is unset.
 */
package com.zenvetix.ttx.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    private PreferenceUtil() {

    }

    public static boolean isAutoLoadMoreEnabled(Activity activity) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(activity);
        return sp.getBoolean("apply_load_more", true);
    }

    public static boolean isShowImageEnabled(Activity activity) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(activity);
        return sp.getBoolean("apply_show_image", false);
    }
}
