/*
 * Static helpers that run the app under Robolectric for tests, all sharing static state. server()
 * starts one server per JVM, even across Robolectric sandboxes, and publishes it in a system
 * property. launch and toHome place the device, start the launcher activity and follow each next
 * started activity until the home screen. idle() runs the main looper and stands in for the
 * system's service handling, creating, starting and destroying the services the app asks for and
 * keeping them in a map tied to the current Application. nextStarted and waitFor advance the
 * looper clock and real time together; closeChannel signs out and waits for the IM worker to end;
 * the view helpers search the window's view tree.
 */
package com.zenvetix.ttx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.messenger.MessageDownloadChannel;
import com.zenvetix.ttx.util.ContextManager;

import standin.server.StandInServer;

/**
 * The host's part in tests and in the start: the stand-in server, the launcher activity, the
 * screens and services that the app starts after it, with the main looper run while background
 * work goes on, and the device's address book.
 */
public final class AppRun {

    /**
     * The position that launchApp and toHome give the device.
     */
    public static final double BEIJING_LAT = 39.9087;
    public static final double BEIJING_LON = 116.3975;

    /**
     * This class copy's server; the system property holds the one that currently runs for the
     * whole JVM.
     */
    private static StandInServer server;

    /**
     * Makes the folder cleanup and shutdown hook happen once per copy of this class.
     */
    private static boolean deviceCleared;

    /** The services that the app has started and not stopped, and the app they run in. */
    private static final Map<ComponentName, ServiceController<? extends Service>> services =
            new HashMap<ComponentName, ServiceController<? extends Service>>();

    /**
     * The Application whose services the map holds, compared by identity in idle().
     */
    private static Application servicesApp;

    /**
     * Rises with every startCommand, so each start gets a new id.
     */
    private static int startId;

    private AppRun() {
    }

    /**
     * The stand-in server, started once per JVM and stopped when the JVM ends. The first call also
     * empties the folders that the app keeps on the device's SD card, which it names by path.
     */
    public static synchronized StandInServer server() {
        // Restarts when this copy has no server yet, or when the property names a server started
        // by another sandbox's copy.
        if (server == null || System.getProperties().get(StandInServer.class.getName()) != server) {
            if (!deviceCleared) {
                deviceCleared = true;
                for (String dir : new String[] {"/sdcard/ttx", "/sdcard/ttx_log", "/sdcard/TTX_Cache"}) {
                    delete(new File(dir));
                }
                // The hook reads the static field when the JVM ends, so it stops whichever server
                // this copy started last.
                Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop()));
            }
            // A test class with another Robolectric configuration runs in another sandbox, with its
            // own copy of this class: the server that one started is stopped first.
            Object other = System.getProperties().get(StandInServer.class.getName());
            if (other != null) {
                try {
                    // Called by reflection because the other server's class comes from another
                    // class loader, where a cast to this StandInServer would fail.
                    other.getClass().getMethod("stop").invoke(other);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            try {
                server = StandInServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // System properties are shared by the whole JVM, so other sandboxes see this server
            // here.
            System.getProperties().put(StandInServer.class.getName(), server);
        }
        return server;
    }

    /**
     * The device's position: a network fix in Beijing. GPS is off, because Robolectric has no
     * GpsStatus for the app's native location service. The device has its address book too.
     */
    public static void placeDevice(double lat, double lon) {
        TestContacts.install();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is on, so a location request can only get the fix set below.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(30);
        // Stamped with the current time, so the last known fix is fresh when the app reads it.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // children go first because a folder can only be deleted once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Starts the launcher activity that the manifest names, as the home screen would. */
    public static Activity launch() {
        // Makes sure the server runs before the app starts talking to it.
        server();
        return launchApp();
    }

    /** Starts the launcher activity, whether the server answers or not. */
    public static Activity launchApp() {
        // Does not call server(), so the app starts against whatever is listening, or nothing.
        placeDevice(BEIJING_LAT, BEIJING_LON);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /**
     * The start-up flow as a user goes through it: the splash, then the welcome page (scrolled and
     * entered) where it shows, then the home screen, which is returned. Each screen reached is
     * handed to onScreen first.
     */
    public static Activity toHome() {
        return toHome(screen -> { });
    }

    public static Activity toHome(Consumer<Activity> onScreen) {
        server();
        placeDevice(BEIJING_LAT, BEIJING_LON);
        return toHome(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()), onScreen);
    }

    /** The start-up flow from the given start of the launcher activity. */
    public static Activity toHome(Intent launch, Consumer<Activity> onScreen) {
        Activity screen = start(launch);
        onScreen.accept(screen);
        // Screens are matched by class name. Each pass waits for the activity the current screen
        // starts next, and stops at the home screen.
        while (!screen.getClass().getName().equals("com.zenvetix.ttx.module.home.HomeActivity")) {
            if (screen.getClass().getName().equals("com.zenvetix.ttx.module.introduce.IntroduceActivity")) {
                // The welcome page is scrolled to its end before its enter button is clicked.
                scrollToEnd((ScrollView) screen.findViewById(com.zenvetix.ttx.R.id.observer_scrollview));
                screen.findViewById(com.zenvetix.ttx.R.id.enter_button).performClick();
            }
            // Up to 20 s per screen; a chain that stops early fails with the name of the last
            // screen.
            Intent next = nextStarted(20000);
            if (next == null) {
                throw new IllegalStateException("no screen after " + screen.getClass().getSimpleName());
            }
            screen = start(next);
            onScreen.accept(screen);
        }
        return screen;
    }

    /** Creates, starts and resumes the activity that the intent names, on a device with an address book. */
    public static Activity start(Intent intent) {
        TestContacts.install();
        try {
            // An implicit intent goes to the activity that the manifest binds to its action.
            ComponentName component = intent.getComponent() != null ? intent.getComponent()
                    : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
            // asSubclass throws ClassCastException if the resolved class is not an Activity.
            Class<? extends Activity> type = Class.forName(component.getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // setup takes the activity through create, start and resume to visible.
            controller.setup();
            // Runs work posted during start-up and starts any services it asked for before the
            // activity is handed back.
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs what the main looper has due, and as Android would, creates and starts each service that
     * the app has started, and stops each that it has stopped.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Robolectric gives each test a new Application, but the map is static, so a change of
        // Application discards the earlier controllers.
        if (servicesApp != RuntimeEnvironment.getApplication()) {
            servicesApp = RuntimeEnvironment.getApplication();
            // an earlier test's app ends with its services, so that they no longer take its pushes
            for (ServiceController<? extends Service> earlier : services.values()) {
                earlier.destroy();
            }
            services.clear();
        }
        // Drains every start request queued since the last call.
        for (Intent started = app.getNextStartedService(); started != null; started = app.getNextStartedService()) {
            // One controller per component: a repeated start reuses the created service and only
            // runs startCommand again, as Android does.
            ServiceController<? extends Service> service = services.get(started.getComponent());
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Service.class), started).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(started.getComponent(), service);
            }
            service.withIntent(started).startCommand(0, ++startId);
        }
        for (Intent stopped = app.getNextStoppedService(); stopped != null; stopped = app.getNextStoppedService()) {
            // Removed before destroy, so a later start creates a new instance; a stop for a
            // service not in the map is ignored.
            ServiceController<? extends Service> service = services.remove(stopped.getComponent());
            if (service != null) {
                service.destroy();
            }
        }
    }

    /**
     * Lets time pass, on the main looper's clock and in real time for the background threads, until
     * the app starts another activity; returns its intent, or null after maxMillis.
     */
    public static Intent nextStarted(long maxMillis) {
        // The deadline is in real time. Each round runs due work, checks for a new activity, then
        // moves the looper clock on by 100 ms and sleeps 100 ms, so delayed main-thread tasks come
        // due while background threads make progress.
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up with null.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, 20 s at most; whether it came to hold. */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 20000);
    }

    /**
     * Lets time pass, on the main looper's clock and in real time for background work, until the
     * condition holds or maxMillis pass.
     */
    public static boolean waitFor(BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the deadline, so a condition that came true during the final sleep
        // still counts.
        return condition.getAsBoolean();
    }

    /**
     * Signs out and waits until the IM channel's worker has stopped, so that the next app run in
     * this JVM starts with a single worker, its own: without a token the worker stops after its
     * pause; the server ends the open stream first, because closing the connection while the
     * worker reads it waits for the read to end (the JDK's HttpURLConnection); the logout then
     * marks the channel closed.
     */
    public static void closeChannel() {
        ContextManager.getInstance().clear();
        server().closeImStreams();
        Thread worker = null;
        // Picks a thread with a Worker frame anywhere on its stack; if there are several, the last
        // one found wins.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (frame.getClassName().equals(MessageDownloadChannel.class.getName() + "$Worker")) {
                    worker = t;
                }
            }
        }
        final Thread running = worker;
        if (running != null) {
            // Holds once the frame just below the top belongs to the worker class, meaning it is
            // in a call made directly from its own code and not deep inside a read, or once fewer
            // than two frames are left, as on a thread that has ended.
            waitFor(() -> {
                StackTraceElement[] stack = running.getStackTrace();
                return stack.length < 2 || stack[1].getClassName().endsWith("$Worker");
            });
        }
        TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.logout", null);
        if (running != null) {
            try {
                // Waits up to 30 s and then carries on even if the worker has not ended.
                running.join(30000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Taps what a user sees labelled with the string: the labelled view or the clickable around it. */
    public static void tap(Activity activity, int label) {
        tap(activity, activity.getString(label));
    }

    /** Taps what a user sees labelled with the text: the labelled view or the clickable around it. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Walks up to the nearest ancestor that has a click listener; the climb ends with null at
        // the first parent that is not a View, which leads to the AssertionError.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap labelled " + text);
        }
        view.performClick();
    }

    /** The first view in the tree that shows the text, or has it as its description; null if none. */
    public static View find(View view, String text) {
        // && binds tighter than ||, so this is a TextView with equal text, or any view with an
        // equal content description. The search is depth-first, checking a parent before its
        // children.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the scroll view to its end, as a user's swipe up does. */
    public static void scrollToEnd(ScrollView view) {
        // The child's full height is at least as far as the view can scroll, so this reaches the
        // end; idle() then runs the scroll callbacks.
        view.scrollTo(0, view.getChildAt(0).getHeight());
        idle();
    }

    /** The texts that a user sees on the activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Adds the visible, non-blank texts under the view, in layout order. */
    static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
