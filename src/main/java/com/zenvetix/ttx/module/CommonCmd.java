/*
 * Base command for the multicore MVC command pattern, holding the activity it serves;
 * sendNotificationOnUiThread forwards to sendNotification directly on the calling thread.
 */
package com.zenvetix.ttx.module;

import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class CommonCmd extends SimpleCommand {

    protected CommonMvcActivity activity;

    public CommonCmd(CommonMvcActivity activity) {
        this.activity = activity;
    }

    public void sendNotificationOnUiThread(final String notificationName,
            final Object body) {
        sendNotification(notificationName, body);
    }

    public void sendNotificationOnUiThread(String notificationName) {
        sendNotificationOnUiThread(notificationName, null);
    }

    public CommonMvcActivity getActivity() {
        return activity;
    }

}
