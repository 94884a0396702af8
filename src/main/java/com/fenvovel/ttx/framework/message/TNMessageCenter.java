/*
 * Delivers named notifications from any thread to the observers registered for that name, keeping
 * one channel object per name in a map shared by all callers. registerObserver creates a channel
 * on first use and adds the observer to it. postNotification wraps the name and object in a
 * Notification and hands it to that channel's observers in order. The removal methods take an
 * observer out of one channel or all of them. The map's own lock guards only lookup and creation,
 * while each channel's list handles concurrent changes by itself.
 */
package com.fenvovel.ttx.framework.message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-wide notification center. Observers register for notification names (see
 * ITnNotificationNames) and get, through Observer.update(Observable, Object), an ITnNotification
 * carrying the name and the object of every matching post.
 * <p>
 * Delivery is synchronous, on the thread that calls postNotification. Observers that touch views
 * must post to the UI thread themselves, as the activities do with runOnUiThread.
 */
public class TNMessageCenter {

    /**
     * A posted notification: its name and the object given to postNotification, which may be
     * null.
     */
    public interface ITnNotification {
        String getName();

        Object getObejct();
    }

    /**
     * Created eagerly at class load, so defaultMessageCenter needs no locking and every caller
     * shares one channel map.
     */
    private static final TNMessageCenter instance = new TNMessageCenter();

    /**
     * One channel per notification name. Entries are kept once created, even when their last
     * observer is removed.
     */
    private final Map<String, NotificationChannel> channels = new HashMap<String, NotificationChannel>();

    /**
     * Private, so the instance returned by defaultMessageCenter is the only one.
     */
    private TNMessageCenter() {
    }

    public static TNMessageCenter defaultMessageCenter() {
        return instance;
    }

    /**
     * Registering the same observer twice for one name keeps a single registration, so the
     * observer still gets each notification once.
     */
    public void registerObserver(Observer observer, String name) {
        if (observer == null || name == null) {
            return;
        }
        NotificationChannel channel;
        // The lock makes the get-then-put atomic, so two threads that both register first for the
        // same name share one channel instead of one replacing the other's.
        synchronized (channels) {
            channel = channels.get(name);
            if (channel == null) {
                channel = new NotificationChannel();
                channels.put(name, channel);
            }
        }
        channel.addObserver(observer);
    }

    /**
     * Removes the observer from every name it was registered for.
     */
    public void removeObserver(Observer observer) {
        if (observer == null) {
            return;
        }
        // Holding the lock while walking the values stops registerObserver from adding a channel
        // to the HashMap during the iteration.
        synchronized (channels) {
            Iterator<NotificationChannel> it = channels.values().iterator();
            while (it.hasNext()) {
                it.next().deleteObserver(observer);
            }
        }
    }

    /**
     * Removes the observer from the given name only.
     */
    public void removeObserver(Observer observer, String name) {
        if (observer == null || name == null) {
            return;
        }
        NotificationChannel channel;
        synchronized (channels) {
            channel = channels.get(name);
        }
        if (channel != null) {
            channel.deleteObserver(observer);
        }
    }

    /**
     * Calls every observer registered for the name, on the calling thread, before returning. A
     * name nobody registered for is dropped.
     */
    public void postNotification(String name, Object object) {
        if (name == null) {
            return;
        }
        NotificationChannel channel;
        // Only the lookup is locked. Delivery runs after the lock is released, so a slow observer
        // does not block other threads from registering, removing or posting.
        synchronized (channels) {
            channel = channels.get(name);
        }
        if (channel != null) {
            channel.post(new Notification(name, object));
        }
    }

    /**
     * The observers of one name, in registration order. It is handed to each observer as the
     * Observable of update. Delivery walks a copy-on-write list, so posts from several threads do
     * not lose each other, and an observer may register or remove itself from inside update.
     */
    private static class NotificationChannel extends Observable {
        private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<Observer>();

        @Override
        public void addObserver(Observer observer) {
            // Uses equals, so observers that are equal to each other count as one registration.
            observers.addIfAbsent(observer);
        }

        @Override
        public void deleteObserver(Observer observer) {
            observers.remove(observer);
        }

        void post(ITnNotification notification) {
            // Iterates over a snapshot: an observer added during this loop is first called on the
            // next post, and one removed during it is still called in this pass. An exception from
            // an observer stops the loop, so later observers miss this post and the exception
            // reaches the caller of postNotification.
            for (Observer observer : observers) {
                observer.update(this, notification);
            }
        }
    }

    private static class Notification implements ITnNotification {
        private final String name;
        private final Object object;

        Notification(String name, Object object) {
            this.name = name;
            this.object = object;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Object getObejct() {
            return object;
        }
    }
}
