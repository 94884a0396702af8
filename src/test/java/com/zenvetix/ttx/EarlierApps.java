/*
 * Uses reflection to open the default message center's private channels map and find the channel
 * for the refused-token notification. From that channel's private observer list it drops every
 * observer whose class is declared inside MainApplication, so only an application started
 * afterwards reacts to a refused token. Tests call forget before starting the app and again when
 * they finish.
 */
package com.zenvetix.ttx;

import com.zenvetix.ttx.app.MainApplication;
import com.fenvovel.ttx.framework.message.TNMessageCenter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Each test has its own application, but the notification centre outlives it: an application
 * started by a test (MainApplication.startApp) keeps listening for a refused token until it exits,
 * and on the next refused token every such listener exits the app once more; the fifth exit ends
 * the test run (System.exit). A test that started the app forgets it when it is done.
 */
public final class EarlierApps {

    private EarlierApps() {
    }

    /** Stops the refused-token listeners of every application started so far. */
    public static void forget() {
        try {
            Field channels = TNMessageCenter.class.getDeclaredField("channels");
            channels.setAccessible(true);
            Object badToken = ((Map<?, ?>) channels.get(TNMessageCenter.defaultMessageCenter()))
                    .get("ttx.notification.badToken");
            // No channel means nothing ever listened for that name, so there is nothing to remove.
            if (badToken != null) {
                Field observers = badToken.getClass().getDeclaredField("observers");
                observers.setAccessible(true);
                ((List<?>) observers.get(badToken))
                        .removeIf(o -> o.getClass().getEnclosingClass() == MainApplication.class);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the calling test at once instead of leaving old
            // listeners in place.
            throw new IllegalStateException(e);
        }
    }
}
