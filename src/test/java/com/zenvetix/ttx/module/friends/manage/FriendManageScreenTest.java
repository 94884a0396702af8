/*
 * Drives the friend list screen through real taps. The first test reaches it from home through the
 * user centre and my friends entries, accepts a request through the choice screen, and deletes a
 * friend with a long press. The second test opens the screen by class name, cancels a choice, and
 * then refuses a request that has been withdrawn. The third test opens it in picking mode and
 * checks the returned friend id. The choice screen's answers are fed back with receiveResult, and
 * every wait lays the list out first because rows exist only after layout.
 */
package com.zenvetix.ttx.module.friends.manage;

import static com.zenvetix.ttx.module.profile.Screens.addUser;
import static com.zenvetix.ttx.module.profile.Screens.click;
import static com.zenvetix.ttx.module.profile.Screens.shows;
import static com.zenvetix.ttx.module.profile.Screens.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.profile.Screens;
import com.zenvetix.ttx.util.ContextManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.Store;

/** The friend list: what it shows, accepting or refusing a request through the choice box, deleting, picking. */
@RunWith(RobolectricTestRunner.class)
public class FriendManageScreenTest {

    @After
    public void endApp() {
        Screens.endApp();
    }

    @Test
    public void myFriendsShowsFriendsAndRequestsAcceptsAChosenRequestAndDeletesAFriend() {
        Activity home = AppRun.toHome();
        // The home flow signs someone in, and that user's account is read from the server by the
        // current user id.
        Store.Account me = AppRun.server().getAccount(ContextManager.getInstance().getCurrentUserId());
        Store.Account kai = addUser("Kai", null, null);
        Store.Account ann = addUser("Ann", null, null);
        Store store = AppRun.server().getStore();
        synchronized (store) {
            store.befriend(me.userId, kai.userId);
            // Ann's invitation to me, with message hi, makes her a request rather than a friend.
            store.addInvitation(ann.userId, me.userId, "hi");
        }
        click(home, home.getString(R.string.user_center));
        Activity profile = AppRun.start(AppRun.nextStarted(1000));
        click(profile, profile.getString(R.string.my_friends));
        Activity screen = AppRun.start(AppRun.nextStarted(1000));
        // Ann must appear below the requests title, and Kai must be shown but not there.
        waitShown(screen, () -> requests(screen).contains("Ann"));
        assertTrue(shows(screen, "Kai"));
        assertFalse(requests(screen).contains("Kai"));

        // Tapping the request asks accept or ignore; the first choice accepts it.
        click(screen, "Ann");
        Intent choice = AppRun.nextStarted(1000);
        // Tapping a request starts a choice screen by its action, titled with the requester's
        // name.
        assertEquals("com.fenvovel.ttx.action.decide", choice.getAction());
        assertEquals("Ann", choice.getStringExtra("extra.title.text"));
        // The answer goes back through the result under result.index; after accepting, the wait
        // needs Ann shown and absent from the requests part.
        shadowOf(screen).receiveResult(choice, Activity.RESULT_OK, new Intent().putExtra("result.index", 0));
        waitShown(screen, () -> shows(screen, "Ann") && !requests(screen).contains("Ann"));
        synchronized (store) {
            assertTrue(store.areFriends(me.userId, ann.userId));
        }

        // A long press on a friend offers to delete the friendship.
        longPress(screen, "Kai");
        // The long press opens an AlertDialog whose positive button confirms the delete; Kai must
        // then be gone from both the screen and the store.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitShown(screen, () -> !shows(screen, "Kai"));
        synchronized (store) {
            assertFalse(store.areFriends(me.userId, kai.userId));
        }
    }

    @Test
    public void aCanceledChoiceKeepsTheRequestAndAWithdrawnOneShowsTheError() {
        Store.Account me = signedIn("Lin");
        Store.Account bo = addUser("Bo", null, null);
        Store store = AppRun.server().getStore();
        synchronized (store) {
            store.addInvitation(bo.userId, me.userId, null);
        }
        Activity screen = openFriends(new Intent());
        waitShown(screen, () -> shows(screen, "Bo"));

        click(screen, "Bo");
        Intent choice = AppRun.nextStarted(1000);
        // Index -1 means no choice was made, so nothing is sent and the invitation stays pending.
        shadowOf(screen).receiveResult(choice, Activity.RESULT_OK, new Intent().putExtra("result.index", -1));
        // Drains any start the cancelled choice caused, so the next nextStarted picks up the new
        // choice screen.
        AppRun.nextStarted(500);
        synchronized (store) {
            assertTrue(store.isInvitationPending(bo.userId, me.userId));
        }

        // Bo takes the request back meanwhile, so the server refuses the refusal and the screen
        // says the request failed.
        synchronized (store) {
            store.withdrawInvitation(bo.userId, me.userId);
        }
        click(screen, "Bo");
        choice = AppRun.nextStarted(1000);
        // Index 1 refuses; with the invitation withdrawn, the server rejects the refusal and the
        // screen toasts network_error.
        shadowOf(screen).receiveResult(choice, Activity.RESULT_OK, new Intent().putExtra("result.index", 1));
        Screens.waitFor(() -> Screens.toast() != null);
        assertEquals(screen.getString(R.string.network_error), Screens.toast());
    }

    @Test
    public void pickingReturnsTheChosenFriendsIdAndOffersNoRequests() {
        Store.Account me = signedIn("Lin");
        Store.Account cy = addUser("Cy", null, null);
        Store.Account di = addUser("Di", null, null);
        Store store = AppRun.server().getStore();
        synchronized (store) {
            store.befriend(me.userId, cy.userId);
            store.addInvitation(di.userId, me.userId, null);
        }
        // is_select_friend switches to picking mode: friends only, no requests, and the
        // select_friend_title heading.
        Activity screen = openFriends(new Intent().putExtra("is_select_friend", true));
        waitShown(screen, () -> shows(screen, "Cy"));
        assertFalse(shows(screen, "Di"));
        assertTrue(shows(screen, screen.getString(R.string.select_friend_title)));

        click(screen, "Cy");
        // Tapping a friend ends the screen at once, with RESULT_OK and the friend's id under
        // friendId.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(cy.userId, shadowOf(screen).getResultIntent().getLongExtra("friendId", 0));
    }

    /** What the list shows under its requests title (nothing when it has none). */
    private static List<String> requests(Activity screen) {
        // For example, visible texts of Kai, the friend_request title and Ann give just Ann;
        // without the title the result is an empty list.
        List<String> texts = AppRun.visibleTexts(screen);
        int title = texts.indexOf(screen.getString(R.string.friend_request));
        // Everything after the title counts as a request, so this holds only while requests are
        // listed last.
        return title < 0 ? new ArrayList<String>() : texts.subList(title + 1, texts.size());
    }

    private static Activity openFriends(Intent intent) {
        // Opens the screen by class name; callers put extras such as is_select_friend on the
        // intent first, because the intent is changed in place.
        intent.setClassName(org.robolectric.RuntimeEnvironment.getApplication(),
                "com.zenvetix.ttx.module.friends.manage.FriendManageActivity");
        return AppRun.start(intent);
    }

    /** Lays the list out (rows exist only then) until the condition holds. */
    private static void waitShown(Activity screen, BooleanSupplier condition) {
        // Layout runs on every poll, because a server reply may add rows after the previous pass.
        Screens.waitFor(() -> {
            Screens.layout(screen);
            return condition.getAsBoolean();
        });
    }

    private static void longPress(Activity screen, String text) {
        // Finds the laid-out row holding the text and calls the list's long-click listener with
        // its adapter position, the first visible position plus the child index; pending work then
        // runs so the dialog exists.
        ListView list = (ListView) screen.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
                listener.onItemLongClick(list, list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                AppRun.idle();
                return;
            }
        }
        // Fails the test when no laid-out row contains the text.
        throw new AssertionError("no row shows " + text);
    }
}
