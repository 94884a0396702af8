// Stand-in for the outside analytics SDK. Nothing is sent anywhere: calls are written to logcat.
// Written from the app's callers (CommonActivity.onResume/onPause, ClientLogger.logEvent, which
// calls it from any thread).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Accepts every call from any thread and never throws.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        log("resume " + name(context));
    }

    public static void onPause(Context context) {
        log("pause " + name(context));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        try {
            log("event " + eventId + " " + attributes);
        } catch (Throwable t) {
            // an attribute map changed by another thread while printed; the event is dropped
        }
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }

    private static void log(String message) {
        try {
            Log.d(TAG, message);
        } catch (Throwable t) {
            // logging unavailable (e.g. plain JVM without the Android runtime); nothing to report
        }
    }
}
