/*
 * Exercises incoming friend requests and recommended address-book contacts against the in-process
 * server. The first test seeds two invitations on the server and starts the message-count poll,
 * which fetches them. It then reaches the request list through the profile screen and accepts one
 * request and ignores the other, checking the server's store, the local friend list and the invite
 * count. The second test stores two contacts as a sync would, asks one of them and ignores the
 * other. It then reloads the contacts to show that the ignore persists. Store fields are read and
 * written under the store's lock throughout.
 */
package com.zenvetix.ttx.module.invited;

import static com.zenvetix.ttx.module.profile.Screens.addUser;
import static com.zenvetix.ttx.module.profile.Screens.click;
import static com.zenvetix.ttx.module.profile.Screens.shows;
import static com.zenvetix.ttx.module.profile.Screens.signedIn;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.common.TTXInviteMsgManager;
import com.zenvetix.ttx.module.friends.search.AddrBookManager;
import com.zenvetix.ttx.module.profile.Screens;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TTXMessageCountMonitor;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.data.addressbook.AddressBook;
import com.fenvovel.ttx.data.friend.FriendManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import standin.server.Store;

/** Friend requests and recommended contacts: requests from other accounts are accepted or ignored; contacts are asked or ignored for good. */
@RunWith(RobolectricTestRunner.class)
public class FriendInviteTest {

    @After
    public void endApp() {
        // The poll loop started in the first test keeps running across tests, so it is stopped
        // before the app is torn down.
        TTXMessageCountMonitor.getInstance().stopRequestLoop();
        Screens.endApp();
    }

    @Test
    public void aRequestFromAnotherAccountIsShownAndAcceptedAndTheOtherIgnored() {
        Activity home = AppRun.toHome();
        // The server account matching the signed-in user, looked up by the current user id.
        Store.Account me = AppRun.server().getAccount(ContextManager.getInstance().getCurrentUserId());
        // Store data is changed under the store's monitor, like every other store access in these
        // tests.
        synchronized (AppRun.server().getStore()) {
            me.profile.put("nickName", "Lin");
        }
        // The local user info is given the same nickname, so the client and the server agree on
        // "Lin".
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setNickName("Lin");
        Store.Account kai = addUser("Kai", null, null);
        Store.Account ann = addUser("Ann", null, null);
        StandInServer server = AppRun.server();
        // Their apps send the requests; the next poll of the message counts fetches them.
        server.addInvitation(kai.userId, me.userId, "We met at the cafe");
        server.addInvitation(ann.userId, me.userId, null);
        // Invitations reach the client only through this poll. Without starting it, the invite
        // count would stay 0 and the wait below would time out.
        TTXMessageCountMonitor.getInstance().startRequestLoop();
        // Waiting for both invitations ensures the profile shows the "2" message the test clicks
        // on.
        waitFor(() -> TTXInviteMsgManager.getInstance().getInvitedCount() == 2);

        click(home, home.getString(R.string.user_center));
        // Each screen opened by a click is taken from the started intents, waiting up to 1000 ms,
        // and started by hand.
        Activity profile = AppRun.start(AppRun.nextStarted(1000));
        Screens.layout(profile);
        // The link text is the string resource with its pattern filled in with "2", and it must
        // match the count exactly.
        click(profile, StringUtil.processPattern(profile.getString(R.string.you_has_n_invited_messages), "2"));
        Activity screen = AppRun.start(AppRun.nextStarted(1000));
        Screens.layout(screen);
        assertTrue(shows(screen, screen.getString(R.string.friend_request)));
        assertTrue(shows(screen, "We met at the cafe"));

        // row finds Kai's list row, so the click hits Kai's accept button and not Ann's.
        click(row(screen, "Kai"), screen.getString(R.string.accept_friend));
        // The row disappears only after the server answers, so the list is laid out again on every
        // check.
        waitFor(() -> {
            Screens.layout(screen);
            return !shows(screen, "Kai");
        });
        // Accepting makes them friends on the server, and the next line shows the local
        // FriendManager was updated too.
        synchronized (server.getStore()) {
            assertTrue(server.getStore().areFriends(me.userId, kai.userId));
        }
        // Checks that accepting also updated the local friend list.
        assertTrue(FriendManager.getInstance().isMyFriend(kai.userId));

        click(row(screen, "Ann"), screen.getString(R.string.ignore_friend));
        waitFor(() -> {
            Screens.layout(screen);
            return !shows(screen, "Ann");
        });
        synchronized (server.getStore()) {
            assertFalse(server.getStore().isInvitationPending(ann.userId, me.userId));
            assertFalse(server.getStore().areFriends(me.userId, ann.userId));
        }
        // After one accept and one ignore nothing is pending, and the empty list shows the
        // no_message text.
        assertEquals(0, TTXInviteMsgManager.getInstance().getInvitedCount());
        assertTrue(shows(screen, screen.getString(R.string.no_message)));
    }

    @Test
    public void aRecommendedContactIsAskedToBeAFriendAndAnIgnoredOneStaysIgnored() {
        Store.Account me = signedIn("Lin");
        Store.Account eve = addUser("Eve", null, null);
        Store.Account fay = addUser("Fay", null, null);
        // As the last address-book sync left them: two contacts that use the app, not friends yet.
        List<AddressBook> contacts = new ArrayList<AddressBook>();
        contacts.add(contact(eve.userId, "Eve Wang"));
        contacts.add(contact(fay.userId, "Fay Li"));
        // The contacts are stored first and then loaded, so the screen reads them as if a sync had
        // just run.
        AddrBookManager.getInstance().storeAddrBookContact(contacts);
        // Loading turns the stored contacts into the recommended list that the screen reads.
        AddrBookManager.getInstance().load();

        // A controller is kept, unlike with AppRun.start, so the screen can later be paused and
        // stopped.
        ActivityController<TTXFriendInviteActivity> controller = Robolectric.buildActivity(
                TTXFriendInviteActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                        TTXFriendInviteActivity.class)).setup();
        Activity screen = controller.get();
        Screens.layout(screen);
        assertTrue(shows(screen, screen.getString(R.string.friend_in_ttx)));

        click(row(screen, "Eve Wang"), screen.getString(R.string.add));
        // Adding asks for confirmation in a dialog, and the request is sent only after its confirm
        // button is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            Screens.layout(screen);
            return !shows(screen, "Eve Wang");
        });
        synchronized (AppRun.server().getStore()) {
            // The invitation goes from the signed-in user to Eve, the reverse of the first test.
            assertTrue(AppRun.server().getStore().isInvitationPending(me.userId, eve.userId));
        }

        click(row(screen, "Fay Li"), screen.getString(R.string.ignore_friend));
        Screens.layout(screen);
        // Ignore removes the row at once with no server round trip, and no invitation is created
        // for Fay.
        assertFalse(shows(screen, "Fay Li"));
        synchronized (AppRun.server().getStore()) {
            assertFalse(AppRun.server().getStore().isInvitationPending(me.userId, fay.userId));
        }
        // Leaving the screen keeps the ignore: the contacts read again leave Fay out.
        controller.pause().stop();
        AddrBookManager.getInstance().load();
        // The list is empty because Eve was asked and Fay was ignored.
        assertTrue(AddrBookManager.getInstance().getAddressRecommendContacts().isEmpty());
    }

    private static AddressBook contact(long userId, String name) {
        AddressBook contact = new AddressBook();
        contact.setUserId(userId);
        contact.setName(name);
        // The mobile is built from the user id, so each contact is distinct. For example, user id
        // 12 gives "138000012".
        contact.setMobile("1380000" + userId);
        contact.setRelationShipType(0);
        return contact;
    }

    /** The list row that shows the text. */
    private static android.view.View row(Activity screen, String text) {
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.listView);
        // Only rows the ListView has laid out are children, so a row scrolled off screen is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test at once, with the text that was looked for.
        throw new AssertionError("no row shows " + text);
    }
}
