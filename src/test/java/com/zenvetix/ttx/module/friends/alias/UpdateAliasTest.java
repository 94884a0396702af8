/*
 * Covers the alias screen by both ways in. The first test signs in, befriends Kai in the store and
 * opens Kai's profile by its action. It reaches the alias screen through the profile's setting
 * menu, saves an alias, and follows it to the server, the result intent and the friend list. The
 * second test starts the screen directly with a UserInfo extra, clears an existing alias, and
 * tries to alias a user who is not a friend. Screens.endApp runs after each test.
 */
package com.zenvetix.ttx.module.friends.alias;

import static com.zenvetix.ttx.module.profile.Screens.addUser;
import static com.zenvetix.ttx.module.profile.Screens.click;
import static com.zenvetix.ttx.module.profile.Screens.shows;
import static com.zenvetix.ttx.module.profile.Screens.signedIn;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.profile.Screens;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Store;

/** A friend's alias: set from the friend's profile menu, kept by the server and shown in the friend list; refused for a non-friend. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAliasTest {

    @After
    public void endApp() {
        Screens.endApp();
    }

    @Test
    public void theAliasSetFromTheProfileMenuIsKeptAndNamesTheFriendInTheList() {
        Store.Account me = signedIn("Lin");
        Store.Account kai = addUser("Kai", null, null);
        Store store = AppRun.server().getStore();
        synchronized (store) {
            // Kai must be a friend for the server to keep an alias, as the refused case in the
            // next test shows.
            store.befriend(me.userId, kai.userId);
        }
        // The profile is opened by its action string, with the friend's id under userId.
        Intent view = new Intent("com.fenvovel.ttx.action.service.user.viewprofile").putExtra("userId", kai.userId);
        Activity profile = AppRun.start(view);
        waitFor(() -> shows(profile, "Kai"));
        profile.findViewById(R.id.setting).performClick();
        // Lets the menu dialog appear before its set_memo_name entry is clicked.
        AppRun.idle();
        click(Screens.dialog(), profile.getString(R.string.set_memo_name));
        // The dialog starts the alias screen; its intent is captured here and started by hand.
        Intent started = AppRun.nextStarted(1000);
        Activity screen = AppRun.start(started);
        assertEquals(screen.getString(R.string.set_alias_title),
                ((android.widget.TextView) screen.findViewById(R.id.common_title_name_id)).getText().toString());

        ((EditText) screen.findViewById(R.id.alias)).setText("Cousin Kai");
        screen.findViewById(R.id.modify_button).performClick();
        // the reply closes the screen from its worker thread and posts the toast to the main one
        waitFor(() -> screen.isFinishing() && Screens.toast() != null);
        synchronized (store) {
            // The server keeps the alias per pair of users, under the alias key of my settings for
            // Kai.
            assertEquals("Cousin Kai", store.friendSettings(me.userId, kai.userId).get("alias"));
        }
        assertEquals(screen.getString(R.string.set_success), Screens.toast());

        // The result intent carries the new alias back to whatever started the screen.
        assertEquals("Cousin Kai", shadowOf(screen).getResultIntent().getStringExtra("alias"));

        // My friend list now names Kai by the alias.
        Activity friends = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                ActivityNames.FRIEND_MANAGER));
        // The friend list has rows only after layout, so each poll lays the list out before it
        // searches for the alias.
        waitFor(() -> {
            Screens.layout(friends);
            return shows(friends, "Cousin Kai");
        });
    }

    @Test
    public void anEmptyAliasClearsItAndANonFriendsAliasIsRefused() {
        Store.Account me = signedIn("Lin");
        Store.Account kai = addUser("Kai", null, null);
        Store.Account mei = addUser("Mei", null, null);
        Store store = AppRun.server().getStore();
        synchronized (store) {
            store.befriend(me.userId, kai.userId);
        }
        // aliasOf passes Old name in the extra, and the field starts filled with it.
        Activity screen = AppRun.start(aliasOf(kai.userId, "Old name"));
        assertEquals("Old name", ((EditText) screen.findViewById(R.id.alias)).getText().toString());
        ((EditText) screen.findViewById(R.id.alias)).setText("");
        screen.findViewById(R.id.modify_button).performClick();
        waitFor(screen::isFinishing);
        synchronized (store) {
            assertNull(store.friendSettings(me.userId, kai.userId).get("alias"));
        }

        // Mei was never befriended, so the server refuses; the screen shows network_error and
        // stays open.
        Activity refused = AppRun.start(aliasOf(mei.userId, null));
        ((EditText) refused.findViewById(R.id.alias)).setText("Mei");
        refused.findViewById(R.id.modify_button).performClick();
        waitFor(() -> refused.getString(R.string.network_error).equals(Screens.toast()));
        assertFalse(refused.isFinishing());
    }

    /**
     * Builds the alias screen's intent directly, with the target user wrapped in UserInfo under
     * extra.friend.manage.targetuser.
     */
    private static Intent aliasOf(long userId, String alias) {
        UserInfoBean bean = new UserInfoBean();
        bean.setUserId(userId);
        bean.setAlias(alias);
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), ActivityNames.UPDATE_ALIAS)
                .putExtra("extra.friend.manage.targetuser", new UserInfo(bean));
    }
}
