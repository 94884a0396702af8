/*
 * Drives the profile screens with intents and clicks and checks both the screens and the server's
 * Store. Accounts come from Screens.addUser and signedIn, and friendships and invitations are set
 * or read on the Store inside synchronized blocks on it. viewProfile builds an intent that names a
 * profile by action and user id. Steps that depend on replies to the app's requests are awaited
 * with waitFor, and endApp ends the app after every test.
 */
package com.zenvetix.ttx.module.profile;

import static com.zenvetix.ttx.module.profile.Screens.addUser;
import static com.zenvetix.ttx.module.profile.Screens.click;
import static com.zenvetix.ttx.module.profile.Screens.shows;
import static com.zenvetix.ttx.module.profile.Screens.signedIn;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.ui.LazyLoadingImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** My profile hub, another user's profile and the friend actions on it. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @After
    public void endApp() {
        Screens.endApp();
    }

    @Test
    public void myProfileShowsMyRowsAndTheNameTheServerHolds() {
        Activity home = AppRun.toHome();
        // The id of the user the app signed in on its way home, used to reach the same account on
        // the server.
        long me = com.zenvetix.ttx.util.ContextManager.getInstance().getCurrentUserId();
        synchronized (AppRun.server().getStore()) {
            // The nickname and two moments are set on the server before the profile opens, so the
            // screen must load them from there.
            AppRun.server().getAccount(me).profile.put("nickName", "Lin");
            AppRun.server().getStore().addMomentAt(me, 1001, "duck at noon");
            AppRun.server().getStore().addMoment(me, "the duck", "poi-red.png");
        }
        click(home, home.getString(R.string.user_center));
        // The click only records the start; AppRun.start builds the profile screen from the
        // recorded intent.
        Activity profile = AppRun.start(AppRun.nextStarted(1000));
        waitFor(() -> shows(profile, "Lin"));
        assertTrue(shows(profile, profile.getString(R.string.add_friends)));
        assertTrue(shows(profile, profile.getString(R.string.fav_poi_and_coupon)));
        // One who has posted a moment has the photos row.
        Screens.layout(profile);
        // The photos row is found among the shown views only because this user has posted a
        // moment.
        assertNotNull(Screens.shown(profile.getWindow().getDecorView(), R.id.user_profile_user_photo_item));
        // Its first thumbnail shows the photo of that moment.
        assertTrue(AppRun.waitFor(() -> ((LazyLoadingImageView) Screens.shown(Screens.shown(profile.getWindow()
                .getDecorView(), R.id.user_profile_user_photo_item), R.id.photo1)).isImageGotSuccess()));

        click(profile, profile.getString(R.string.my_friends));
        // The friends row starts the friend management screen, which is checked by its class name.
        assertEquals("com.zenvetix.ttx.module.friends.manage.FriendManageActivity",
                AppRun.nextStarted(1000).getComponent().getClassName());
        profile.findViewById(R.id.setting).performClick();
        assertEquals(com.zenvetix.ttx.app.ActivityNames.COMMON_SETTING,
                AppRun.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void aStrangersProfileListsTheirFriendsAndSendsAFriendRequestThatTheServerKeeps() {
        Store.Account me = signedIn("Lin");
        Store.Account mei = addUser("Mei", null, null);
        Store.Account kai = addUser("Kai", null, null);
        synchronized (AppRun.server().getStore()) {
            AppRun.server().getStore().befriend(mei.userId, kai.userId);
        }
        Activity profile = AppRun.start(viewProfile("com.fenvovel.ttx.action.service.user.viewprofile", mei));
        waitFor(() -> shows(profile, "Mei"));
        // A stranger's profile has no settings button; a friend's profile shows one, as the
        // acceptance test checks.
        assertEquals(View.GONE, profile.findViewById(R.id.setting).getVisibility());

        click(profile, profile.getString(R.string.its_friends));
        Activity friends = AppRun.start(AppRun.nextStarted(1000));
        // The friends list loads after the screen starts, so each wait lays the screen out before
        // looking for the friend's row.
        waitFor(() -> {
            Screens.layout(friends);
            return shows(friends, "Kai");
        });
        assertTrue(shows(friends, friends.getString(R.string.its_friends)));

        click(profile, profile.getString(R.string.add_friend_request));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Hi Mei");
        // Confirming sends the request with the typed message.
        dialog.findViewById(R.id.confirm).performClick();
        waitFor(() -> !dialog.isShowing());
        // Waiting for the dialog to close and then idling lets the reply's toast and the button
        // change happen before the checks.
        AppRun.idle();
        synchronized (AppRun.server().getStore()) {
            assertTrue(AppRun.server().getStore().isInvitationPending(me.userId, mei.userId));
        }
        assertFalse(Screens.shown(Screens.shown(profile.getWindow().getDecorView(),
                R.id.user_profile_invite_friend_item), R.id.imageView).isEnabled());
        assertEquals(profile.getString(R.string.add_friend_success), Screens.toast());

        // A second request while the first is pending is refused, and the screen says so.
        ShadowToast.reset();
        // A second screen for the same user, opened through another action, still offers the
        // request button.
        Activity again = AppRun.start(viewProfile("com.fenvovel.ttx.action.service.user.contact.join.ttx", mei));
        waitFor(() -> shows(again, "Mei"));
        click(again, again.getString(R.string.add_friend_request));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> Screens.toast() != null);
        // The server refuses a second request while the first is pending, and the screen shows
        // warning_deprecate_add_request as a toast.
        assertEquals(again.getString(R.string.warning_deprecate_add_request), Screens.toast());
    }

    @Test
    public void anInvitationIsAcceptedAndTheFriendIsLaterDeletedFromTheMenu() {
        Store.Account me = signedIn("Lin");
        Store.Account kai = addUser("Kai", null, null);
        synchronized (AppRun.server().getStore()) {
            // An invitation from the other user to the signed-in user, with a message.
            AppRun.server().getStore().addInvitation(kai.userId, me.userId, "hello");
        }
        Activity profile = AppRun.start(viewProfile("com.fenvovel.ttx.action.service.user.friend.invite.me", kai));
        waitFor(() -> shows(profile, "Kai"));
        click(profile, profile.getString(R.string.accept_friend));
        // Once accepted, the screen shows the send-message row of a friend's profile.
        waitFor(() -> shows(profile, profile.getString(R.string.personal_message_ta)));
        synchronized (AppRun.server().getStore()) {
            assertTrue(AppRun.server().getStore().areFriends(me.userId, kai.userId));
        }
        assertEquals(View.VISIBLE, profile.findViewById(R.id.setting).getVisibility());

        click(profile, profile.getString(R.string.personal_message_ta));
        // The chat screen receives the friend's id as extra.talk.receiver; with 0 as the default,
        // a missing extra fails the check.
        assertEquals(kai.userId, AppRun.nextStarted(1000).getLongExtra("extra.talk.receiver", 0));

        profile.findViewById(R.id.setting).performClick();
        // Idles so that the settings menu dialog is shown before its item is clicked.
        AppRun.idle();
        click(Screens.dialog(), profile.getString(R.string.delete_friend));
        // After deleting, the screen offers a friend request again.
        waitFor(() -> shows(profile, profile.getString(R.string.add_friend_request)));
        synchronized (AppRun.server().getStore()) {
            assertFalse(AppRun.server().getStore().areFriends(me.userId, kai.userId));
        }
    }

    @Test
    public void anIgnoredInvitationLeavesNoFriendship() {
        Store.Account me = signedIn("Lin");
        Store.Account ann = addUser("Ann", null, null);
        synchronized (AppRun.server().getStore()) {
            AppRun.server().getStore().addInvitation(ann.userId, me.userId, null);
        }
        Activity profile = AppRun.start(viewProfile("com.fenvovel.ttx.action.service.user.friend.invite.me", ann));
        waitFor(() -> shows(profile, "Ann"));
        click(profile, profile.getString(R.string.ignore_friend));
        waitFor(() -> shows(profile, profile.getString(R.string.add_friend_request)));
        synchronized (AppRun.server().getStore()) {
            // Ignoring removes the invitation and makes no friendship.
            assertFalse(AppRun.server().getStore().isInvitationPending(ann.userId, me.userId));
            assertFalse(AppRun.server().getStore().areFriends(me.userId, ann.userId));
        }
    }

    @Test
    public void theTeamsProfileOffersFeedbackByChat() {
        Activity home = AppRun.toHome();
        // An account carrying the system team's name, so that its profile opens on a separate
        // screen.
        Store.Account team = addUser(home.getString(R.string.system_user_ttx_team), null, null);
        com.fenvovel.ttx.data.protocol.beans.UserInfoBean bean = new com.fenvovel.ttx.data.protocol.beans.UserInfoBean();
        bean.setUserId(team.userId);
        bean.setNickName(team.getNickName());
        com.zenvetix.ttx.util.ActivityFlowUtil.startUserProfile(home, bean);
        Intent started = AppRun.nextStarted(1000);
        // For this user, startUserProfile starts SystemUserProfileActivity instead of the usual
        // profile screen.
        assertEquals(SystemUserProfileActivity.class.getName(), started.getComponent().getClassName());
        Activity profile = AppRun.start(started);
        waitFor(() -> shows(profile, team.getNickName()));
        click(profile, profile.getString(R.string.feedback));
        // Feedback opens a chat with the team account.
        assertEquals(team.userId, AppRun.nextStarted(1000).getLongExtra("extra.talk.receiver", 0));
    }

    @Test
    public void aProfileIntentWithoutAUserIdCloses() {
        Activity home = AppRun.toHome();
        // The intent has an action but no userId extra.
        Intent intent = new Intent("com.fenvovel.ttx.action.service.user.friend.new").setClass(home, UserProfileActivity.class);
        // Android skips the rest of the start when onCreate finishes the screen.
        assertTrue(org.robolectric.Robolectric.buildActivity(UserProfileActivity.class, intent).create().get().isFinishing());
    }

    /**
     * Sets only an action and the userId extra and no class, so the screen is found by its action.
     */
    static Intent viewProfile(String action, Store.Account user) {
        Intent intent = new Intent(action);
        intent.putExtra("userId", user.userId);
        return intent;
    }
}
