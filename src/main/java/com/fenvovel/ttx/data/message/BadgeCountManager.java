/*
 * Holds one badge count in memory, fed by the message center and saved to SharedPreferences.
 * initContext loads the saved count and registers this object as an observer; update then replaces
 * the count from each badge notification; storeMessage writes the count back. Changes made by
 * update stay in memory until storeMessage is called.
 */
package com.fenvovel.ttx.data.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvovel.ttx.framework.message.TNMessageCenter;

import java.util.Observable;
import java.util.Observer;

/**
 * Keeps the badge count of system notifications shown on the sliding menu. The count is the number
 * carried by the last "ttx.notification.badge.chage" notification, and it is kept in
 * SharedPreferences across runs.
 */
public class BadgeCountManager implements Observer {

    /**
     * Name of the preferences file; it and the key below must stay the same for counts saved by
     * earlier runs to be read.
     */
    private static final String PREFERENCE_NAME = "badge_count";

    private static final String KEY_SYSTEM_NOTIFICATION = "system_notification";

    private static final BadgeCountManager instance = new BadgeCountManager();

    /**
     * Null until initContext; storeMessage checks it.
     */
    private Context context;

    private int systemNotificationBadgeCount;

    private BadgeCountManager() {
    }

    public static BadgeCountManager getInstance() {
        return instance;
    }

    /**
     * Loads the stored count and starts listening for badge changes. Must run before storeMessage.
     */
    public synchronized void initContext(Context context) {
        this.context = context;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // 0 when nothing was saved yet.
        systemNotificationBadgeCount = preferences.getInt(KEY_SYSTEM_NOTIFICATION, 0);
        TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.badge.chage");
    }

    public synchronized int getSystemNotificationBagdeCount() {
        return systemNotificationBadgeCount;
    }

    /**
     * Writes the current count. Does nothing before initContext.
     */
    public synchronized void storeMessage() {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_SYSTEM_NOTIFICATION, systemNotificationBadgeCount);
        // commit writes at once, before storeMessage returns.
        editor.commit();
    }

    /**
     * A badge change whose object is a number sets the count; a negative number counts as 0. Any
     * other object leaves the count as it is.
     */
    @Override
    public void update(Observable observable, Object data) {
        // The check is done outside the lock; only the write of the count needs it.
        if (data instanceof TNMessageCenter.ITnNotification) {
            TNMessageCenter.ITnNotification notification = (TNMessageCenter.ITnNotification) data;
            if ("ttx.notification.badge.chage".equals(notification.getName())
                    && notification.getObejct() instanceof Number) {
                // A non-integer number is truncated, so 3.7 gives 3.
                int count = ((Number) notification.getObejct()).intValue();
                synchronized (this) {
                    systemNotificationBadgeCount = count < 0 ? 0 : count;
                }
            }
        }
    }
}
