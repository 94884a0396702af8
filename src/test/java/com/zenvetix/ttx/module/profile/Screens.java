/*
 * Gives the profile, login and register tests shared ways to act on screens under Robolectric and
 * to shape data on the test server. Tapping, waiting and layout all end by idling the main looper
 * through AppRun, so callers can assert right after. View lookups walk the view tree depth first
 * and skip hidden subtrees, so they find only what a user could see. Server helpers change the
 * server's store under its monitor, and endApp removes the app's message-center observer when a
 * test is done.
 */
package com.zenvetix.ttx.module.profile;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.ShadowLegacyToast;
import com.zenvetix.ttx.util.ContextManager;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * Test support for the profile, edit-profile, login and register screens: tapping what a user
 * sees, waiting for the requests, the toasts the screens build, and users on the stand-in server.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * The texts of the latest toast, or null when none was shown: those of its view (the app's
     * toasts through ShadowLegacyToast), else the text it was made with (a toast of a string id).
     */
    public static String toast() {
        // Only the latest toast counts; earlier ones are ignored.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with a custom view is read through ShadowLegacyToast, with its texts joined by
        // single spaces. A plain text toast gives its text directly.
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : String.join(" ", ShadowLegacyToast.latestTexts());
    }

    /** Runs the main looper while background work goes on, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // AppRun.waitFor reports a timeout by returning false; here that becomes a test failure.
        if (!AppRun.waitFor(condition)) {
            throw new AssertionError("timed out");
        }
    }

    /** Taps what a user sees with the text: the view, its list row, or the nearest clickable parent. */
    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    public static void click(View root, String text) {
        // find returns the first visible match in depth-first order, so of two equal texts the
        // earlier one in the tree is tapped.
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text + " in " + texts(root));
        }
        // The loop climbs from the matched view until some view has a click listener. A view
        // without one whose parent is an AdapterView is a list row, and it is tapped as an item
        // click with its own position and id instead.
        while (view != null && !view.hasOnClickListeners()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                AppRun.idle();
                return;
            }
            // Reaching the root without finding a listener leaves view null.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap at " + text);
        }
        view.performClick();
        AppRun.idle();
    }

    /** Runs a layout pass of the window, as the next frame would (a pager adds its pages there). */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A fixed 480 x 800 pass gives views such as a pager the size they need to add their
        // pages. Idling afterwards runs what the layout posted.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        AppRun.idle();
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown.
        return dialog == null ? null : dialog.getWindow().getDecorView();
    }

    public static boolean shows(Activity activity, String text) {
        return AppRun.visibleTexts(activity).contains(text);
    }

    public static java.util.List<String> texts(View root) {
        java.util.List<String> texts = new java.util.ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, java.util.List<String> texts) {
        // A hidden view ends the walk for its whole subtree, since its children cannot be seen
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are trimmed and blank ones dropped, so the list holds what reads as text, in tree
        // order.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first view with the id that a user sees (list rows hide the sections they don't use). */
    public static View shown(View view, int id) {
        // Hidden subtrees return null, so a row's unused section with the same id is passed over
        // for the one shown.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // && binds tighter than ||, so a view matches by exact TextView text or by content
        // description. A view with no description compares as the string "null".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Ends the test's app as the end of its process would: the app's global observer of bad
     * tokens is removed, so that a later test's token cannot make this app run its exit.
     */
    public static void endApp() {
        try {
            // This reads the private helper field of the running MainApplication by reflection. A
            // missing field or denied access becomes an IllegalStateException.
            java.lang.reflect.Field field = com.zenvetix.ttx.app.MainApplication.class.getDeclaredField("helper");
            field.setAccessible(true);
            Object helper = field.get(org.robolectric.RuntimeEnvironment.getApplication());
            // Nothing is removed when the app never set the observer.
            if (helper != null) {
                com.fenvovel.ttx.framework.message.TNMessageCenter.defaultMessageCenter()
                        .removeObserver((java.util.Observer) helper);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 200 x 200 PNG, as a cropped photo. */
    public static byte[] png() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(200, 200,
                android.graphics.Bitmap.Config.ARGB_8888);
        // The image is one solid colour. PNG is lossless, so the quality argument has no effect.
        bitmap.eraseColor(android.graphics.Color.rgb(40, 120, 200));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Walks the start to the home screen and gives the signed-in account a nickname. */
    public static Store.Account signedIn(String nickName) {
        // Walking to home first means a user is signed in and ContextManager knows its id.
        AppRun.toHome();
        StandInServer server = AppRun.server();
        Store.Account me = server.getAccount(ContextManager.getInstance().getCurrentUserId());
        // The store is changed under its own monitor, as in addUser, so the change does not
        // interleave with other code holding that lock.
        synchronized (server.getStore()) {
            me.profile.put("nickName", nickName);
        }
        // The app's in-memory account gets the same nickname, so the app and the server hold the
        // same name.
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setNickName(nickName);
        return me;
    }

    /** Another registered user on the server. */
    public static Store.Account addUser(String nickName, String email, String password) {
        synchronized (AppRun.server().getStore()) {
            // The user is added under the store's monitor, the same lock that signedIn takes.
            return AppRun.server().getStore().addUser(nickName, email, password);
        }
    }
}
