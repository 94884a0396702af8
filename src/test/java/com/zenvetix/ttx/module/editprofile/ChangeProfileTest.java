/*
 * Drives the profile-change screens end to end under Robolectric, against a server whose Store
 * holds each account. Most tests start the editor, click an entry, take the intent that click
 * started, and run a copy of it as the change screen. They then check the server account under the
 * store's lock and hand the screen's result back to the editor with receiveResult before reading
 * the editor's label. Refusal tests open a change screen directly, with extras set by hand.
 * Screens.endApp runs after every test, and each test signs in its own account first.
 */
package com.zenvetix.ttx.module.editprofile;

import static com.zenvetix.ttx.module.profile.Screens.click;
import static com.zenvetix.ttx.module.profile.Screens.signedIn;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.profile.Screens;
import com.zenvetix.ttx.util.ContextManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Store;

/** Nickname and gender, email, phone by SMS code, bind phone, password and residence. */
@RunWith(RobolectricTestRunner.class)
public class ChangeProfileTest {

    @After
    public void endApp() {
        // JUnit runs this after every test, whether the test passed or failed.
        Screens.endApp();
    }

    @Test
    public void theNicknameChangedOnItsScreenIsShownAndKept() {
        // signedIn returns the server-side account, which is kept so the stored nickname can be
        // read later.
        Store.Account me = signedIn("Lin");
        Activity edit = AppRun.start(editProfile());
        edit.findViewById(R.id.change_profile_nickname).performClick();
        // The original intent is kept because receiveResult at the end is given the intent the
        // editor started; the screen itself runs from a copy.
        Intent change = AppRun.nextStarted(1000);
        Activity screen = AppRun.start(new Intent(change));
        ((EditText) screen.findViewById(R.id.nickname)).setText("Lina");
        screen.findViewById(R.id.modify_button).performClick();
        // The server account is read only once the screen finishes, not straight after the click.
        waitFor(screen::isFinishing);
        // Account fields are read under the store's monitor, the same lock these tests take when
        // they write account fields, so the read pairs with any other code that locks the store.
        synchronized (AppRun.server().getStore()) {
            assertEquals("Lina", me.getNickName());
        }
        // Passes the change screen's result code and intent to the editor as the reply to change;
        // profile_nickname is read only after this step.
        shadowOf(edit).receiveResult(change, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Lina", text(edit, R.id.profile_nickname));
    }

    @Test
    public void aTakenOrEmptyNicknameIsRefused() {
        signedIn("Lin");
        Screens.addUser("Taken", null, null);
        // Opened directly with issetnickname set to false, so no editor is involved.
        Activity screen = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                ActivityNames.CHANGE_NICKNAME).putExtra("issetnickname", false));
        // With the field still empty, the toast is checked at once with no wait, so this refusal
        // needs no reply.
        screen.findViewById(R.id.modify_button).performClick();
        assertEquals(screen.getString(R.string.not_set_nickname_yet), Screens.toast());

        ((EditText) screen.findViewById(R.id.nickname)).setText("Taken");
        screen.findViewById(R.id.modify_button).performClick();
        // The taken name is refused only after a round trip, hence the wait; Taken was added as a
        // second user above.
        waitFor(() -> screen.getString(R.string.duplicate_nickname).equals(Screens.toast()));
        // On refusal the screen stays open, and the local user info still holds Lin.
        assertFalse(screen.isFinishing());
        assertEquals("Lin", ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().getNickName());
    }

    @Test
    public void theChosenGenderIsSentAndShown() {
        Store.Account me = signedIn("Lin");
        Activity edit = AppRun.start(editProfile());
        edit.findViewById(R.id.change_profile_gender).performClick();
        Intent change = AppRun.nextStarted(1000);
        Activity screen = AppRun.start(new Intent(change));
        // Pressing modify before any gender is chosen only shows the choose-gender prompt.
        screen.findViewById(R.id.modify_button).performClick();
        assertEquals(screen.getString(R.string.register_choose_gender), Screens.toast());

        screen.findViewById(R.id.female).performClick();
        screen.findViewById(R.id.modify_button).performClick();
        waitFor(screen::isFinishing);
        synchronized (AppRun.server().getStore()) {
            // Female is stored as sex 2 (the dialog test below shows male as 1); the value is read
            // through Number because the map's numeric type is not fixed here.
            assertEquals(2, ((Number) me.profile.get("sex")).intValue());
        }
        shadowOf(edit).receiveResult(change, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // After the result is passed back, the gender label shows the female string, not the
        // number 2.
        assertEquals(edit.getString(R.string.female), text(edit, R.id.profile_gender));
    }

    @Test
    public void aUserWithoutANicknameSetsItAndTheGenderInTheProfileDialog() {
        // An empty nickname is what makes the profile screen offer the set-nickname link awaited
        // below.
        Store.Account me = signedIn("");
        Activity profile = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.zenvetix.ttx.module.profile.UserProfileActivity"));
        // The link is polled for rather than expected at once after start.
        waitFor(() -> Screens.shows(profile, profile.getString(R.string.set_nickname)));
        click(profile, profile.getString(R.string.set_nickname));
        View dialog = Screens.dialog();
        ((EditText) dialog.findViewById(R.id.nickname)).setText("Morgan");
        dialog.findViewById(R.id.male).performClick();
        // One confirm sends both the nickname and the gender chosen in the same dialog.
        dialog.findViewById(R.id.confirm).performClick();
        waitFor(() -> Screens.shows(profile, "Morgan"));
        synchronized (AppRun.server().getStore()) {
            assertEquals("Morgan", me.getNickName());
            assertEquals(1, ((Number) me.profile.get("sex")).intValue());
        }
        // The dialog is closed by the time the profile shows the new name.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewEmailIsCheckedKeptAndShown() {
        Store.Account me = signedIn("Lin");
        Activity edit = AppRun.start(editProfile());
        edit.findViewById(R.id.change_profile_email).performClick();
        Intent change = AppRun.nextStarted(1000);
        Activity screen = AppRun.start(new Intent(change));
        ((EditText) screen.findViewById(R.id.new_email)).setText("lin@example.com");
        screen.findViewById(R.id.modify_button).performClick();
        waitFor(screen::isFinishing);
        synchronized (AppRun.server().getStore()) {
            assertEquals("lin@example.com", me.email);
        }
        shadowOf(edit).receiveResult(change, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("lin@example.com", text(edit, R.id.profile_email));
    }

    @Test
    public void anEmailThatIsTakenOrMalformedIsRefused() {
        Store.Account me = signedIn("Lin");
        Screens.addUser("Owner", "owner@example.com", "secret");
        // Opened directly with an empty old address and issetemail true.
        Activity screen = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                ActivityNames.CHANGE_EMAIL).putExtra("oldemail", "").putExtra("issetemail", true));
        ((EditText) screen.findViewById(R.id.new_email)).setText("not-an-address");
        screen.findViewById(R.id.modify_button).performClick();
        // The malformed address is refused without waiting, and the taken one only after a wait,
        // so the format is checked before anything goes to the server.
        assertEquals(screen.getString(R.string.email_format_error), Screens.toast());

        ((EditText) screen.findViewById(R.id.new_email)).setText("owner@example.com");
        screen.findViewById(R.id.modify_button).performClick();
        waitFor(() -> screen.getString(R.string.duplicate_mail).equals(Screens.toast()));
        synchronized (AppRun.server().getStore()) {
            // Neither refused attempt stores anything: the account's email stays null.
            assertEquals(null, me.email);
        }
    }

    @Test
    public void thePhoneIsChangedWithTheCodeTheServerSent() {
        Store.Account me = signedIn("Lin");
        // The password is set first so the check below can show that adding a number leaves it as
        // it was.
        synchronized (AppRun.server().getStore()) {
            me.password = "secret1";
        }
        // The first number is added (CreateAccount), as the profile editor opens it with no phone;
        // the password stays.
        Activity add = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                ActivityNames.CHANGE_PHONE_NUMBER)
                .putExtra("oldphonenum", "").putExtra("issetmobile", true).putExtra("extra.phone.createAccount", true));
        ((EditText) add.findViewById(R.id.new_phone_number)).setText("13800000001");
        add.findViewById(R.id.modify_button).performClick();
        // The verify screen follows a request to the server, hence the longer 3000 ms wait; its
        // code is read straight from the server.
        Activity addVerify = AppRun.start(new Intent(AppRun.nextStarted(3000)));
        ((EditText) addVerify.findViewById(R.id.confirm_number)).setText(AppRun.server().getVerifyCode("13800000001"));
        addVerify.findViewById(R.id.complete_confirm).performClick();
        waitFor(addVerify::isFinishing);
        synchronized (AppRun.server().getStore()) {
            assertEquals("13800000001", me.mobile);
            assertEquals("secret1", me.password);
        }
        // The local user info is given the number by hand, so the editor opens with a phone set
        // and this time takes the change path, not the add path.
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setMobile("13800000001");
        Activity edit = AppRun.start(editProfile());
        edit.findViewById(R.id.change_profile_phone).performClick();
        Intent change = AppRun.nextStarted(1000);
        Activity screen = AppRun.start(new Intent(change));
        ((EditText) screen.findViewById(R.id.new_phone_number)).setText("13800000002");
        screen.findViewById(R.id.modify_button).performClick();
        Intent verify = AppRun.nextStarted(3000);
        // A changed phone goes through the verify screen before anything is stored.
        assertEquals(ActivityNames.PHONE_REGISTER_VERIFY, verify.getComponent().getClassName());

        Activity verifyScreen = AppRun.start(new Intent(verify));
        // The user reads the code from the SMS that the server sent.
        String code = AppRun.server().getVerifyCode("13800000002");
        ((EditText) verifyScreen.findViewById(R.id.confirm_number)).setText(code);
        verifyScreen.findViewById(R.id.complete_confirm).performClick();
        waitFor(verifyScreen::isFinishing);
        synchronized (AppRun.server().getStore()) {
            assertEquals("13800000002", me.mobile);
        }
        // The order matters: the verify result makes the change screen finish, and only then is
        // the change screen's own result passed to the editor, whose phone label is read last.
        shadowOf(screen).receiveResult(verify, shadowOf(verifyScreen).getResultCode(),
                shadowOf(verifyScreen).getResultIntent());
        assertTrue(screen.isFinishing());
        shadowOf(edit).receiveResult(change, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("13800000002", text(edit, R.id.profile_phone));
    }

    @Test
    public void aWrongCodeOrAPhoneOfAnotherAccountIsRefused() {
        Store.Account me = signedIn("Lin");
        // Owner holds 13800000009, so asking for that number is refused as a duplicate.
        Store.Account other = Screens.addUser("Owner", null, null);
        synchronized (AppRun.server().getStore()) {
            other.mobile = "13800000009";
        }
        Activity screen = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                ActivityNames.CHANGE_PHONE_NUMBER).putExtra("oldphonenum", "").putExtra("issetmobile", false));
        ((EditText) screen.findViewById(R.id.new_phone_number)).setText("13800000009");
        screen.findViewById(R.id.modify_button).performClick();
        waitFor(() -> screen.getString(R.string.duplicate_phone).equals(Screens.toast()));

        // Opened directly for 13800000003, for which this test never requested a code, so 12345
        // matches no code it asked for and is refused.
        Activity verifyScreen = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                ActivityNames.PHONE_REGISTER_VERIFY).putExtra("isFromChangePhoneNumber", true).putExtra("ptn", "13800000003"));
        ((EditText) verifyScreen.findViewById(R.id.confirm_number)).setText("12345");
        verifyScreen.findViewById(R.id.complete_confirm).performClick();
        waitFor(() -> verifyScreen.getString(R.string.verify_code_error_tips).equals(Screens.toast()));
        synchronized (AppRun.server().getStore()) {
            // Both refusals leave the account without a phone.
            assertEquals(null, me.mobile);
        }
    }

    @Test
    public void aPhoneIsBoundWithItsCodeToMatchContacts() {
        Store.Account me = signedIn("Lin");
        Activity bind = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), ActivityNames.BIND_PHONE));
        ((EditText) bind.findViewById(R.id.mobile_phone)).setText("13900000001");
        bind.findViewById(R.id.send_confirm_number_button).performClick();
        waitFor(() -> AppRun.server().getVerifyCode("13900000001") != null);
        // Once the code exists, the send button is disabled.
        assertFalse(bind.findViewById(R.id.send_confirm_number_button).isEnabled());

        ((EditText) bind.findViewById(R.id.verify_code)).setText("00000".equals(AppRun.server().getVerifyCode("13900000001"))
                ? "11111" : "00000");
        // The code typed above is whichever of 00000 and 11111 differs from the server's, so it is
        // always wrong: if the server sent 00000 the test types 11111, otherwise it types 00000.
        bind.findViewById(R.id.login_button).performClick();
        waitFor(() -> bind.getString(R.string.verify_code_error).equals(Screens.toast()));

        ((EditText) bind.findViewById(R.id.verify_code)).setText(AppRun.server().getVerifyCode("13900000001"));
        bind.findViewById(R.id.login_button).performClick();
        waitFor(bind::isFinishing);
        synchronized (AppRun.server().getStore()) {
            assertEquals("13900000001", me.mobile);
        }
        // A successful bind updates both the server account and the local user info.
        assertEquals("13900000001", ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().getMobile());
    }

    @Test
    public void aPhoneChangedAfterItsCodeWasCheckedNeedsItsOwnCode() {
        Store.Account me = signedIn("Lin");
        Store.Account other = Screens.addUser("Owner", null, null);
        synchronized (AppRun.server().getStore()) {
            other.mobile = "13800000009";
        }
        Activity bind = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), ActivityNames.BIND_PHONE));
        ((EditText) bind.findViewById(R.id.mobile_phone)).setText("13800000009");
        bind.findViewById(R.id.send_confirm_number_button).performClick();
        waitFor(() -> AppRun.server().getVerifyCode("13800000009") != null);
        ((EditText) bind.findViewById(R.id.verify_code)).setText(AppRun.server().getVerifyCode("13800000009"));
        bind.findViewById(R.id.login_button).performClick();
        // The code matches, but the number belongs to Owner, so binding is refused as a duplicate.
        waitFor(() -> bind.getString(R.string.duplicate_phone).equals(Screens.toast()));

        ((EditText) bind.findViewById(R.id.mobile_phone)).setText("13900000002");
        // The number is switched to one that never got a code, while the old code stays in the
        // field; the screen refuses it as a wrong code and does not reuse the earlier check.
        bind.findViewById(R.id.login_button).performClick();
        waitFor(() -> bind.getString(R.string.verify_code_error).equals(Screens.toast()));
        synchronized (AppRun.server().getStore()) {
            assertEquals(null, me.mobile);
        }
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightCurrentOne() {
        Store.Account me = signedIn("Lin");
        synchronized (AppRun.server().getStore()) {
            me.password = "secret1";
        }
        // The current password reaches the screen as the oldpassword extra.
        Activity screen = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                ActivityNames.CHANGE_PASSWORD).putExtra("oldpassword", "secret1"));
        EditText current = (EditText) screen.findViewById(R.id.current_password);
        EditText fresh = (EditText) screen.findViewById(R.id.new_password);
        // The local checks come in this order, each without waiting: empty current gives the
        // prompt; a new password equal to secret1 gives the same-password tip, even though the
        // current field reads wrong1; abc, with 3 characters, gives the at-least-6 tip.
        screen.findViewById(R.id.modify_button).performClick();
        assertEquals(screen.getString(R.string.enter_your_current_password), Screens.toast());
        current.setText("wrong1");
        fresh.setText("secret1");
        screen.findViewById(R.id.modify_button).performClick();
        assertEquals(screen.getString(R.string.password_is_same_tip), Screens.toast());
        fresh.setText("abc");
        screen.findViewById(R.id.modify_button).performClick();
        assertEquals(screen.getString(R.string.new_password_at_least_6_digits), Screens.toast());

        fresh.setText("secret2");
        screen.findViewById(R.id.modify_button).performClick();
        // Only secret2 with a wrong current password goes to the server, which refuses it, and the
        // screen stays open.
        waitFor(() -> screen.getString(R.string.change_pwd_failed).equals(Screens.toast()));
        assertFalse(screen.isFinishing());

        current.setText("secret1");
        screen.findViewById(R.id.modify_button).performClick();
        // With the right current password the screen finishes and the server holds secret2.
        waitFor(screen::isFinishing);
        synchronized (AppRun.server().getStore()) {
            assertEquals("secret2", me.password);
        }
    }

    @Test
    public void theResidenceScreenShowsItsTitle() {
        signedIn("Lin");
        Activity screen = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                ActivityNames.CHANGE_RESIDENCE));
        // Only the title is checked; the screen is opened without extras.
        assertEquals(screen.getString(R.string.select_residence), text(screen, R.id.common_title_name_id));
    }

    /**
     * Targets the editor by class name, as used by the tests above.
     */
    static Intent editProfile() {
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), ActivityNames.EDIT_PROFILE);
    }

    /**
     * The id must name a TextView or subclass in the activity's layout, otherwise the cast throws
     * ClassCastException; an id with no view gives NullPointerException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
