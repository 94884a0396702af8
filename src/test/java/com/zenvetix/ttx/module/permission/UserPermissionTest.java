/*
 * Covers the screen that holds two switches for a friend, private protection and spam protection.
 * The first test reaches it as a user would, from the friend's profile menu, flips both switches
 * and reads the server's friend settings after each one. The second opens it directly for a user
 * who was never befriended and expects the change to be turned back. Both leave with back and
 * decode the result intent's "result.user.infostring" JSON into a UserInfoBean, to see what the
 * caller would receive.
 */
package com.zenvetix.ttx.module.permission;

import static com.zenvetix.ttx.module.profile.Screens.addUser;
import static com.zenvetix.ttx.module.profile.Screens.click;
import static com.zenvetix.ttx.module.profile.Screens.shows;
import static com.zenvetix.ttx.module.profile.Screens.signedIn;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.profile.Screens;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Store;

/** A friend's permissions: each switch is sent with the other and kept by the server; a refused change is undone. */
@RunWith(RobolectricTestRunner.class)
public class UserPermissionTest {

    @After
    public void endApp() {
        // Runs after every test, whether it passed or failed.
        Screens.endApp();
    }

    @Test
    public void switchesSetFromTheProfileMenuAreKeptByTheServerAndReturned() {
        Store.Account me = signedIn("Lin");
        Store.Account kai = addUser("Kai", null, null);
        Store store = AppRun.server().getStore();
        synchronized (store) {
            // Befriending under the Store lock makes the settings below belong to an existing
            // friendship; the refusal test leaves this step out.
            store.befriend(me.userId, kai.userId);
        }
        // Opens Kai's profile by the action string, with his id as the extra.
        Activity profile = AppRun.start(new Intent("com.fenvovel.ttx.action.service.user.viewprofile")
                .putExtra("userId", kai.userId));
        waitFor(() -> shows(profile, "Kai"));
        profile.findViewById(R.id.setting).performClick();
        AppRun.idle();
        // The settings button shows a dialog, and tapping its permission entry starts the
        // permission screen picked up by nextStarted.
        click(Screens.dialog(), profile.getString(R.string.user_permission_settting));
        Activity screen = AppRun.start(AppRun.nextStarted(1000));
        View privateButton = screen.findViewById(R.id.private_protected_button);
        View spamButton = screen.findViewById(R.id.spam_protected_button);
        assertFalse(privateButton.isSelected());

        privateButton.performClick();
        // The switch turns on at once, before the server has answered.
        assertTrue(privateButton.isSelected());
        waitFor(() -> settings(store, me, kai, "private"));
        spamButton.performClick();
        waitFor(() -> settings(store, me, kai, "spam"));
        // Setting spam must not clear private: the earlier flag is still stored after the second
        // change.
        assertTrue(settings(store, me, kai, "private"));

        screen.onBackPressed();
        UserInfoBean back = JsonSerializer.getInstance().fromJsonString(
                shadowOf(screen).getResultIntent().getStringExtra("result.user.infostring"), UserInfoBean.class);
        // What goes back to the caller holds both flags and the friend's id.
        assertTrue(back.isPrivateProtected() && back.isSpamProtected());
        assertEquals(kai.userId, back.getUserId());
    }

    @Test
    public void aRefusedChangeTurnsTheSwitchBack() {
        signedIn("Lin");
        Store.Account mei = addUser("Mei", null, null);
        UserInfoBean bean = new UserInfoBean();
        // The screen is opened with a bean holding only Mei's id.
        bean.setUserId(mei.userId);
        Activity screen = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TTXUserPermissionActivity.class)
                .putExtra("result.user.infostring", JsonSerializer.getInstance().toJson(bean)));
        View spamButton = screen.findViewById(R.id.spam_protected_button);
        spamButton.performClick();
        // The switch is selected straight away on the client side.
        assertTrue(spamButton.isSelected());
        // It is then turned back off once the change fails; waitFor polls until that happens.
        waitFor(() -> !spamButton.isSelected());

        screen.onBackPressed();
        UserInfoBean back = JsonSerializer.getInstance().fromJsonString(
                shadowOf(screen).getResultIntent().getStringExtra("result.user.infostring"), UserInfoBean.class);
        // The undone state is also what the caller receives.
        assertFalse(back.isSpamProtected());
    }

    /**
     * Reads the flag from the Store's friend settings of me towards friend, under the Store's
     * lock; a missing entry or a non-Boolean value counts as false.
     */
    private static boolean settings(Store store, Store.Account me, Store.Account friend, String flag) {
        synchronized (store) {
            return Boolean.TRUE.equals(store.friendSettings(me.userId, friend.userId).get(flag));
        }
    }
}
