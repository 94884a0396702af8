/*
 * Tests the friend-finding screens against the server's Store. signIn installs three address-book
 * contacts through TestContacts, makes one of them a server user, signs in, and waits until the
 * home screen's start-up sync has matched two contacts. Each test then opens a screen from home,
 * acts on it through the Screens and AppRun helpers (clicks by visible text, layout, waiting on
 * conditions), and checks both what the screen shows and what the Store recorded. Store fields are
 * changed and store queries are read inside synchronized (store) blocks. endApp ends the app after
 * every test.
 */
package com.zenvetix.ttx.module.friends.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvovel.ttx.data.user.UserInfo;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.TestContacts;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.profile.Screens;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.ViewUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.Store;

/**
 * Finding friends (add friends, search users, invite a contact, suggestions after
 * registering, address-book contacts, matching phone contacts): the phone's contacts
 * matched on the server, adding and inviting them, people you may know, and the user search.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {

    /** Numbers of this test's contacts: each test's own, since the server keeps every test's users. */
    private static int serial = 1000;

    /**
     * This test's serial, appended to its contact numbers and email so that they differ from those
     * of other tests.
     */
    private int n;
    private String annaMobile;
    private String carlMobile;
    private String carlEmail;
    private Store store;
    private Activity home;
    private Store.Account me;
    private Store.Account anna;

    /**
     * The address book holds Anna (a user, her number written the international way), Carl (not a
     * user) and an office landline (not a mobile number, so never read); then the user signs in.
     */
    @Before
    public void signIn() {
        store = AppRun.server().getStore();
        TestContacts.install();
        // Post-increment: the first test to run gets 1000, the next one 1001.
        n = serial++;
        // The digits the server holds for the contact who is a user. With n = 1000 this is
        // 13912341000, while the address book below has +86 139-1234-1000, so matching depends on
        // the app reducing the written form to these digits.
        annaMobile = "1391234" + n;
        carlMobile = "1380000" + n;
        TestContacts.add("Anna", "+86 139-1234-" + n, null);
        carlEmail = "carl" + n + "@example.com";
        TestContacts.add("Carl", carlMobile, carlEmail);
        TestContacts.add("Office", "010-12345678", null);
        anna = Screens.addUser("Anna", "anna@example.com", "secret1");
        synchronized (store) {
            // The contact becomes a server user with the bare mobile number, set under the store's
            // lock.
            anna.mobile = annaMobile;
        }
        home = AppRun.toHome();
        // The server account of the user the app signed in on its way home.
        me = AppRun.server().getAccount(ContextManager.getInstance().getCurrentUserId());
        synchronized (store) {
            me.profile.put("nickName", "Me");
        }
        // The nickname is set both on the server and in the app's cached user info, so that
        // screens and requests agree on it.
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setNickName("Me");
        // The start-up sync of the address book, which the home screen starts.
        Screens.waitFor(() -> AddrBookManager.getInstance().getContactList().size() == 2);
    }

    @After
    public void endApp() {
        Screens.endApp();
    }

    private Activity addFriendScreen() {
        ActivityFlowUtil.startAddFriend(home);
        // startAddFriend only records the start under Robolectric; AppRun.start builds the screen
        // from the recorded intent.
        Activity screen = AppRun.start(AppRun.nextStarted(2000));
        // Lays the screen out so that its rows exist before they are looked up by text.
        Screens.layout(screen);
        return screen;
    }

    @Test
    public void addsAContactWhoIsAUserAndInvitesTheOthersAllAtOnce() {
        Activity screen = addFriendScreen();
        assertTrue(Screens.shows(screen, "Anna"));
        assertTrue(Screens.shows(screen, "Carl"));
        assertFalse(Screens.shows(screen, "Office"));

        Screens.click(screen, "Add friend");
        // Adding asks for confirmation in a dialog; confirming sends the request, and the row then
        // reads Invited.
        Screens.dialog().findViewById(R.id.confirm).performClick();
        Screens.waitFor(() -> Screens.shows(screen, "Invited"));
        synchronized (store) {
            // The request is pending on the server from the signed-in user to that contact.
            assertTrue(store.isInvitationPending(me.userId, anna.userId));
        }

        Screens.click(screen, "Invite all");
        // In this dialog the negative button is the one that sends the invitations, as the toast
        // that follows shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitFor(() -> "Invitations sent".equals(Screens.toast()));
        synchronized (store) {
            // Only the contact who is not a user gets an SMS invitation; the other contact is
            // already on the server.
            assertEquals(Collections.singletonList(carlMobile), store.smsInvitedPhones(me.userId));
        }

        // Once a week at most.
        Screens.click(screen, "Invite all");
        // Runs the pending work so that the refusal toast is shown before it is read.
        AppRun.idle();
        assertEquals("You invited your contacts less than a week ago", Screens.toast());
    }

    @Test
    public void suggestsPeopleYouMayKnowAndSearchesUsersByNameOrEmail() {
        Store.Account fred = Screens.addUser("Fred", "fred@example.com", "secret1");
        Store.Account ben = Screens.addUser("Ben", "ben@example.com", "secret1");
        synchronized (store) {
            store.befriend(me.userId, fred.userId);
            // The first new account becomes a friend and the second a friend of that friend, two
            // steps from the signed-in user.
            store.befriend(fred.userId, ben.userId);
        }
        Activity screen = addFriendScreen();
        // the arrow shows while it slides over to the tab ("May know")
        android.view.View arrow = screen.findViewById(R.id.tab_arrow);
        screen.findViewById(R.id.tab_button_2).performClick();
        assertEquals(android.view.View.VISIBLE, arrow.getVisibility());
        // The arrow hides again when the slide ends; only then is the tab's list laid out and
        // read.
        Screens.waitFor(() -> arrow.getVisibility() == android.view.View.INVISIBLE);
        Screens.layout(screen);
        // Anna is in the address book, Ben is a friend's friend; Fred is a friend already.
        assertTrue(Screens.shows(screen, "Ben"));
        // Only the friend of a friend is suggested; a user who is already a friend is left out.
        assertFalse(Screens.shows(screen, "Fred"));

        Screens.click(screen, "Search");
        Intent quickSearch = AppRun.nextStarted(1000);
        // The quick-search screen is not run; its result is fed back as if the keyword had been
        // typed, and the add-friend screen then starts the results screen.
        shadowOf(screen).receiveResult(quickSearch, Activity.RESULT_OK,
                new Intent().putExtra("extra.search.keyword", "ANN"));
        Activity results = AppRun.start(AppRun.nextStarted(1000));
        // The results are in once the refreshing area is no longer visible.
        Screens.waitFor(() -> results.findViewById(R.id.refresh_info_area).getVisibility() != android.view.View.VISIBLE);
        Screens.layout(results);
        // The upper-case keyword ANN still finds the user named Anna, so name matching ignores
        // case; a user whose name lacks those letters is not listed.
        assertTrue(Screens.shows(results, "Anna"));
        assertFalse(Screens.shows(results, "Ben"));

        // A keyword with "@" is an email address, matched whole.
        Activity byEmail = AppRun.start(new Intent("com.fenvovel.ttx.action.searchuser")
                .putExtra("extra.keyword", "ben@example.com"));
        Screens.waitFor(() -> byEmail.findViewById(R.id.refresh_info_area).getVisibility() != android.view.View.VISIBLE);
        Screens.layout(byEmail);
        assertTrue(Screens.shows(byEmail, "Ben"));

        // A part of the address, ben@example, finds nobody, and the screen shows the no-match text
        // as well as a toast.
        Activity none = AppRun.start(new Intent("com.fenvovel.ttx.action.searchuser")
                .putExtra("extra.keyword", "ben@example"));
        Screens.waitFor(() -> "No user matches".equals(Screens.toast()));
        assertTrue(Screens.shows(none, "No user matches"));
    }

    @Test
    public void invitesAContactWhoIsNoUserBySmsOrEmail() {
        Activity screen = addFriendScreen();
        Screens.click(screen, "Invite");
        Activity invite = AppRun.start(AppRun.nextStarted(1000));
        assertTrue(Screens.shows(invite, "Carl"));
        assertTrue(Screens.shows(invite, carlMobile));

        Screens.click(invite, "Invite by SMS");
        Intent sms = AppRun.nextStarted(1000);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The SMS intent carries the number in its address extra and a non-empty body.
        assertEquals(carlMobile, sms.getStringExtra("address"));
        assertTrue(sms.getStringExtra("sms_body").length() > 0);
        // The invitation reaches the server only after the SMS intent has started, hence the wait.
        Screens.waitFor(() -> {
            synchronized (store) {
                return store.smsInvitedPhones(me.userId).contains(carlMobile);
            }
        });

        Screens.click(invite, "Invite by email");
        // The email intent comes wrapped in a chooser, so the send intent is read from the
        // chooser's EXTRA_INTENT.
        Intent mail = AppRun.nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Arrays.asList(carlEmail), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        // The body must contain a link.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("http://"));
    }

    @Test
    public void suggestsUsersAfterRegisteringAndAddsOne() {
        ActivityFlowUtil.startRecommendFriend(home, 100010);
        Activity screen = AppRun.start(AppRun.nextStarted(2000));
        // The suggestions are in once the refreshing area is no longer visible.
        Screens.waitFor(() -> screen.findViewById(R.id.refresh_info_area).getVisibility() != android.view.View.VISIBLE);
        Screens.layout(screen);
        assertTrue(Screens.shows(screen, "Anna"));

        Screens.click(screen, "Add friend");
        // Both the pending request on the server and the row's change to Invited are awaited,
        // because they arrive after the click.
        Screens.waitFor(() -> {
            synchronized (store) {
                return store.isInvitationPending(me.userId, anna.userId);
            }
        });
        Screens.waitFor(() -> Screens.shows(screen, "Invited"));

        Screens.click(screen, "Skip");
        // Skip ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addressBookScreenMatchesAgainOnRequestAndOpensAUsersProfile() throws InterruptedException {
        ActivityFlowUtil.startAddFriendFromAddressBook(home);
        Activity screen = AppRun.start(AppRun.nextStarted(2000));
        Screens.layout(screen);
        assertTrue(Screens.shows(screen, "Contacts"));
        // At first only the contact who is already a user has an Add friend button.
        assertEquals(1, Collections.frequency(AppRun.visibleTexts(screen), "Add friend"));

        // Carl joins; the address book syncs at most once in 1.5 s.
        Store.Account carl = Screens.addUser("Carl", null, "secret1");
        synchronized (store) {
            carl.mobile = carlMobile;
        }
        // Sleeps past the 1.5 s limit; an earlier request to match again would be ignored.
        Thread.sleep(1500);
        Screens.click(screen, "Match again");
        Screens.waitFor(() -> {
            Screens.layout(screen);
            // Two buttons now: the new user is matched by their mobile number. Layout runs inside
            // each wait so that the new row exists.
            return Collections.frequency(AppRun.visibleTexts(screen), "Add friend") == 2;
        });

        Screens.click(screen, "Carl");
        Intent profile = AppRun.nextStarted(1000);
        // The profile intent carries the user as JSON text in its userInfo extra.
        assertTrue(profile.getStringExtra("userInfo").contains("\"userId\":" + carl.userId));

        // Nobody is left to invite.
        Screens.click(screen, "Invite all");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // With every contact now a user, sending invitations reports a failure.
        Screens.waitFor(() -> "Could not send the invitations".equals(Screens.toast()));
    }

    @Test
    public void matchingAnAddressBookThatCanNotBeReadReportsTheFailure() throws InterruptedException {
        ActivityFlowUtil.startAddFriendFromAddressBook(home);
        Activity screen = AppRun.start(AppRun.nextStarted(2000));
        // the contacts query now answers no cursor
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, null);
        // Waits past the 1.5 s limit so that the match actually runs again.
        Thread.sleep(1500);
        Screens.click(screen, "Match again");
        // An unreadable address book is reported with the same message as a network error.
        Screens.waitFor(() -> screen.getString(ViewUtil.getNetworkErrorMessageResId()).equals(Screens.toast()));
    }

    @Test
    public void matchingPhoneContactsSendsACodeToAValidNumberOnly() {
        Activity screen = AppRun.start(new Intent().setClassName(home, ActivityNames.SYNC_CONTACT));
        EditText phone = (EditText) screen.findViewById(R.id.phone_number);
        // Three digits are not a valid number, so the screen stays open and shows a hint.
        phone.setText("123");
        Screens.click(screen, "Next");
        assertEquals("Enter a valid phone number", Screens.toast());
        assertFalse(screen.isFinishing());

        // With n = 1000 this is 15000001000, eleven digits.
        String number = "1500000" + n;
        phone.setText(number);
        Screens.click(screen, "Next");
        Intent verify = AppRun.nextStarted(2000);
        assertEquals(ActivityNames.PHONE_REGISTER_VERIFY, verify.getComponent().getClassName());
        assertEquals(number, verify.getStringExtra("ptn"));
        assertTrue(verify.getBooleanExtra("isFromSyncContact", false));
        // After Next, the server holds a code for the number.
        assertTrue(AppRun.server().getVerifyCode(number) != null);
        assertTrue(screen.isFinishing());

        // A wrong code goes back to the number, to try again.
        Activity check = AppRun.start(new Intent(verify));
        String code = AppRun.server().getVerifyCode(number);
        ((EditText) check.findViewById(R.id.confirm_number)).setText(String.format("%05d", (Integer.parseInt(code) + 1) % 100000));
        check.findViewById(R.id.complete_confirm).performClick();
        Activity again = AppRun.start(AppRun.nextStarted(2000));
        // A wrong code starts the number screen again.
        assertEquals(SyncContactActivity.class, again.getClass());

        // The right code binds the number and goes on to the matched contacts.
        ((EditText) again.findViewById(R.id.phone_number)).setText(number);
        Screens.click(again, "Next");
        Activity recheck = AppRun.start(AppRun.nextStarted(2000));
        ((EditText) recheck.findViewById(R.id.confirm_number)).setText(AppRun.server().getVerifyCode(number));
        recheck.findViewById(R.id.complete_confirm).performClick();
        Activity matched = AppRun.start(AppRun.nextStarted(2000));
        Screens.layout(matched);
        assertTrue(Screens.shows(matched, "Anna"));
        synchronized (store) {
            // The right code stores the number as the account's mobile on the server.
            assertEquals(number, me.mobile);
        }
    }

    @Test
    public void searchLoadsTheNextPageOfTwentyAtTheEndOfTheList() {
        // The trailing space gives names such as Pat1000 1 through Pat1000 21; the trimmed keyword
        // matches all 21, and only this test's users.
        String name = "Pat" + n + " ";
        for (int i = 1; i <= 21; i++) {
            Screens.addUser(name + i, null, "secret1");
        }
        Activity results = AppRun.start(new Intent("com.fenvovel.ttx.action.searchuser")
                .putExtra("extra.keyword", name.trim()));
        ListView list = (ListView) results.findViewById(R.id.search_user_list);
        // 21 rows: the first page of 20 users plus a null row that loads more.
        Screens.waitFor(() -> list.getAdapter().getCount() == 21);
        // A full page ends with the row that loads more.
        assertEquals(null, list.getAdapter().getItem(20));

        // A swipe to the end of the list.
        Screens.layout(results);
        // Scrolling well past the end brings the loading row into view, which fetches the next
        // page.
        list.scrollListBy(5000);
        Screens.waitFor(() -> {
            Screens.layout(results);
            // Once the next page arrives, row 20 holds the 21st user. That page holds a single
            // user, less than a full page, so no loading row follows and the count stays 21.
            return list.getAdapter().getItem(20) != null;
        });
        assertEquals(21, list.getAdapter().getCount());
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < 21; i++) {
            names.add(((UserInfo) list.getAdapter().getItem(i)).getUserInfoBean().getNickName());
        }
        // All 21 names differ, so the second page repeats nobody from the first.
        assertEquals(21, names.size());
    }
}
