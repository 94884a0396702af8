/*
 * Checks the process-wide default message center by registering a recording Observer under two
 * names unique to each test, posting notifications and then reading what the recorder collected.
 * Since the center is one shared instance, each name carries System.nanoTime() so registrations
 * from other tests cannot match. The @After step drops the recorder from every name, so no
 * registration carries into the next test.
 */
package com.fenvovel.ttx.framework.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** Delivery of app notifications (badge changes, new messages, bad token) to the observers that asked. */
public class TNMessageCenterTest {

    /**
     * The same instance every other user of defaultMessageCenter() gets, so anything registered
     * here must be removed after each test.
     */
    private final TNMessageCenter center = TNMessageCenter.defaultMessageCenter();

    /**
     * JUnit builds a new instance for every test, so each test gets fresh names.
     */
    private final String nameA = "test.a." + System.nanoTime();

    private final String nameB = "test.b." + System.nanoTime();

    private final Recorder recorder = new Recorder();

    @After
    public void removeRecorder() {
        center.removeObserver(recorder);
    }

    @Test
    public void deliversOnlyTheRegisteredNamesWithThePostedObject() {
        Object payload = Integer.valueOf(4);
        center.registerObserver(recorder, nameA);
        // A second registration under the same name must not double delivery: the single post to
        // nameA below yields exactly one notification.
        center.registerObserver(recorder, nameA);

        // The recorder never registered for nameB, so this post must not reach it.
        center.postNotification(nameB, "other");
        center.postNotification(nameA, payload);

        assertEquals(1, recorder.received.size());
        TNMessageCenter.ITnNotification notification = recorder.received.get(0);
        assertEquals(nameA, notification.getName());
        // assertSame requires the very object that was posted, not an equal one.
        assertSame(payload, notification.getObejct());
    }

    @Test
    public void deliversNothingAfterRemoveObserver() {
        center.registerObserver(recorder, nameA);
        center.registerObserver(recorder, nameB);

        // The two-argument remove drops only nameA; nameB stays registered, so one of the next two
        // posts arrives.
        center.removeObserver(recorder, nameA);
        center.postNotification(nameA, null);
        center.postNotification(nameB, null);
        assertEquals(1, recorder.received.size());
        assertEquals(nameB, recorder.received.get(0).getName());

        // The one-argument remove drops every name at once; the count stays at 1 after two more
        // posts.
        center.removeObserver(recorder);
        center.postNotification(nameA, null);
        center.postNotification(nameB, null);
        assertEquals(1, recorder.received.size());
    }

    /** As the app's bad-token handler does: it exits the app, which removes that handler. */
    @Test
    public void anObserverMayRemoveItselfWhileBeingNotified() {
        // Removes itself from inside its own update call.
        Recorder oneShot = new Recorder() {
            @Override
            public void update(Observable observable, Object data) {
                super.update(observable, data);
                center.removeObserver(this);
            }
        };
        center.registerObserver(oneShot, nameA);
        // Registered after oneShot, so delivery to it must go on while oneShot changes the
        // registrations during the first post: recorder gets both posts (2) and oneShot only the
        // first (1).
        center.registerObserver(recorder, nameA);

        center.postNotification(nameA, null);
        center.postNotification(nameA, null);

        assertEquals(1, oneShot.received.size());
        assertEquals(2, recorder.received.size());
    }

    private static class Recorder implements Observer {
        final List<TNMessageCenter.ITnNotification> received = new ArrayList<>();

        @Override
        public void update(Observable observable, Object data) {
            // Each delivery must carry an ITnNotification as data; anything else would fail this
            // cast with a ClassCastException.
            received.add((TNMessageCenter.ITnNotification) data);
        }
    }
}
