/*
 * Exercises the login flows, each starting from the welcome page that the app's startup screens
 * lead to. It covers the choice of login ways with its microblog sign-in, and phone login with an
 * SMS code the server issues. It also covers email and password login with its refusals, and the
 * older login screen with its forced password renewal. Started activities are picked up from the
 * started intents and started by hand, and their results are sometimes fed back to the opener.
 * Accounts are prepared on the server under its store lock, and the outcome is checked in both the
 * server's store and the app's current account.
 */
package com.zenvetix.ttx.module.login;

import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.weibo.net.Weibo;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.introduce.IntroduceActivity;
import com.zenvetix.ttx.module.login.updatePassword.UpdatePasswordActivity;
import com.zenvetix.ttx.module.profile.Screens;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.zenvetix.ttx.module.common.FavPoiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Store;

/**
 * The login ways (and the microblog sign-in screens), login by phone and SMS code or by
 * email and password, the older login with its expired-password screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Receives the data of each login notification, so the phone test can count exactly one login.
     */
    private final List<Object> logins = new ArrayList<Object>();

    /**
     * The observer only records data. It is registered in the phone test and removed in tearDown.
     */
    private final Observer loginObserver = (o, data) -> logins.add(data);

    @After
    public void endApp() {
        Screens.endApp();
    }

    @After
    public void tearDown() {
        // The microblog token set by the Sina login is cleared, so it does not carry into the next
        // test.
        Weibo.getInstance().setAccessToken(null);
        // Removing the observer keeps it from collecting logins in later tests. This is harmless
        // when it was never registered.
        TNMessageCenter.defaultMessageCenter().removeObserver(loginObserver);
    }

    @Test
    public void theWelcomePageLeadsToTheLoginWaysAndASinaLogin() {
        Activity introduce = toIntroduce();
        introduce.findViewById(R.id.login_button).performClick();
        // Login buttons start their next screen rather than switching views, so the started intent
        // is awaited for up to 1000 ms.
        Intent waysIntent = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.LOGIN_WAYS, waysIntent.getComponent().getClassName());
        Activity ways = AppRun.start(new Intent(waysIntent));
        ways.findViewById(R.id.button_login_by_ttx).performClick();
        assertEquals(LoginV22Activity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
        ways.findViewById(R.id.button_login_by_tcweibo).performClick();
        // This sign-in is only checked by the action it requests. No screen for it is started.
        assertEquals("com.fenvovel.ttx.action.tcweiboauth", AppRun.nextStarted(1000).getAction());

        ways.findViewById(R.id.button_login_by_sina).performClick();
        Intent authIntent = AppRun.nextStarted(1000);
        Activity auth = AppRun.start(new Intent(authIntent));
        assertEquals(SinaAuthActivity.class, auth.getClass());
        ((EditText) auth.findViewById(R.id.name)).setText("lin_weibo");
        auth.findViewById(R.id.login_button).performClick();
        waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        Store.Account account = AppRun.server().getAccount(ContextManager.getInstance().getCurrentUserId());
        assertEquals("lin_weibo", account.thirdPartyUserName.get("SINA"));
        assertTrue(ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().hasBindSina());

        // The auth result is passed back to the login-ways screen, which then finishes with
        // RESULT_OK itself.
        shadowOf(ways).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        assertTrue(ways.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ways).getResultCode());
    }

    @Test
    public void aPhoneLogsInWithTheSmsCodeAndBringsTheAccountAndItsFavourites() {
        // The account is made before the app starts, and its mobile number is set afterwards so
        // the phone login finds it.
        Store.Account owner = Screens.addUser("Pat", null, null);
        long favourite;
        // The favourite is added on the server, and its id is kept to compare with what the app
        // loads after login.
        synchronized (AppRun.server().getStore()) {
            owner.mobile = "13700000001";
            favourite = AppRun.server().getStore().addFavoritePoi(owner.userId);
        }
        toIntroduce();
        // It is registered after the startup screens, so only the login below is counted.
        TNMessageCenter.defaultMessageCenter().registerObserver(loginObserver, "ttx.notification.login");
        Activity login = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                LoginV22Activity.class.getName()));
        ((EditText) login.findViewById(R.id.mobile_phone)).setText("13700000001");
        login.findViewById(R.id.send_confirm_number_button).performClick();
        // The code exists only on the server after the send request has reached it, so the test
        // waits before reading it.
        waitFor(() -> AppRun.server().getVerifyCode("13700000001") != null);
        ((EditText) login.findViewById(R.id.verify_code)).setText(AppRun.server().getVerifyCode("13700000001"));
        // Each pager page has its own login button, so the one next to the phone field is used.
        loginButtonBeside(login, R.id.mobile_phone).performClick();
        waitFor(login::isFinishing);

        assertEquals(owner.userId, ContextManager.getInstance().getCurrentUserId());
        assertEquals("Pat", ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().getNickName());
        // One notification means the login was announced once.
        assertEquals(1, logins.size());
        // Favourites load after the login finishes, so the test waits for the list before
        // comparing ids.
        waitFor(() -> !FavPoiManager.getInstance().getPoiList().isEmpty());
        PoiBean poi = FavPoiManager.getInstance().getPoiList().get(0);
        assertEquals(favourite, poi.getTnPoiId());
    }

    @Test
    public void anEmailLogsInWithItsPasswordAndAWrongPasswordOrUnknownEmailIsRefused() {
        Store.Account owner = Screens.addUser("Kim", "kim@example.com", "secret1");
        toIntroduce();
        Activity login = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                LoginV22Activity.class.getName()));
        login.findViewById(R.id.tab_button_2).performClick();
        Screens.layout(login);
        EditText email = (EditText) login.findViewById(R.id.email);
        EditText password = (EditText) login.findViewById(R.id.password);
        email.setText("kim@example.com");
        // No password is given, so the refusal comes before any request, and its toast is there at
        // once.
        loginButtonBeside(login, R.id.email).performClick();
        // This toast is shown locally, so it can be asserted immediately.
        assertEquals(login.getString(R.string.no_password), Screens.toast());

        password.setText("wrong-one");
        loginButtonBeside(login, R.id.email).performClick();
        // These refusals come from the server, so the toasts are awaited. A wrong password and an
        // unknown email get different messages.
        waitFor(() -> login.getString(R.string.pwd_error).equals(Screens.toast()));
        email.setText("nobody@example.com");
        loginButtonBeside(login, R.id.email).performClick();
        waitFor(() -> login.getString(R.string.account_no_exist).equals(Screens.toast()));
        // After both refusals the screen is still open for another try.
        assertFalse(login.isFinishing());

        email.setText("kim@example.com");
        password.setText("secret1");
        loginButtonBeside(login, R.id.email).performClick();
        waitFor(login::isFinishing);
        assertEquals(owner.userId, ContextManager.getInstance().getCurrentUserId());
        // The account id kept locally is the email that was used to log in.
        assertEquals("kim@example.com", ContextManager.getInstance().getAccount().getAccountBean().getAccountId());
    }

    @Test
    public void theOlderLoginSignsInAndAnExpiredPasswordIsRenewedFirst() {
        Store.Account owner = Screens.addUser("Val", "val@example.com", "secret1");
        synchronized (AppRun.server().getStore()) {
            // The expired flag makes the server require a new password before the login completes.
            owner.passwordExpired = true;
        }
        toIntroduce();
        Activity login = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), ActivityNames.LOGIN));
        ((EditText) login.findViewById(R.id.name)).setText("val@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.title_button).performClick();
        // The renewal screen is started only after the server replies, so the wait here is longer,
        // 3000 ms.
        Intent update = AppRun.nextStarted(3000);
        assertEquals(ActivityNames.UPDATE_PASSWORD, update.getComponent().getClassName());

        Activity renew = AppRun.start(update);
        assertEquals(UpdatePasswordActivity.class, renew.getClass());
        ((EditText) renew.findViewById(R.id.new_password)).setText("abc");
        renew.findViewById(R.id.modify_button).performClick();
        // A password shorter than six characters is refused locally with a toast, and no request
        // is made.
        assertEquals(renew.getString(R.string.new_password_at_least_6_digits), Screens.toast());
        ((EditText) renew.findViewById(R.id.new_password)).setText("secret2");
        renew.findViewById(R.id.modify_button).performClick();
        waitFor(renew::isFinishing);
        synchronized (AppRun.server().getStore()) {
            // The server now holds the new password with the flag cleared, and the user is signed
            // in after renewing.
            assertEquals("secret2", owner.password);
            assertFalse(owner.passwordExpired);
        }
        assertEquals(owner.userId, ContextManager.getInstance().getCurrentUserId());

        // With the renewed password the older login goes straight through.
        Activity again = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), ActivityNames.LOGIN));
        ((EditText) again.findViewById(R.id.name)).setText("val@example.com");
        ((EditText) again.findViewById(R.id.password)).setText("secret2");
        again.findViewById(R.id.title_button).performClick();
        waitFor(again::isFinishing);
        // The password stored with the local account is the renewed one.
        assertEquals("secret2", ContextManager.getInstance().getAccount().getAccountBean().getPassword());
    }

    /** The start-up flow up to the welcome page, where the login is offered. */
    static Activity toIntroduce() {
        // launch returns the app's first screen, and the loop follows each screen it starts until
        // the welcome page appears.
        Activity screen = AppRun.launch();
        // Each step starts whatever the current screen started next. Startup screens may hand over
        // more than once.
        while (!(screen instanceof IntroduceActivity)) {
            // Each hand-over may wait for up to 20 s, which gives slow startup screens time.
            Intent next = AppRun.nextStarted(20000);
            if (next == null) {
                // If nothing new is started, the test fails, naming the last screen reached.
                throw new IllegalStateException("no welcome page after " + screen.getClass().getSimpleName());
            }
            screen = AppRun.start(next);
        }
        return screen;
    }

    /** The login button of the pager page that holds the field. */
    static android.view.View loginButtonBeside(Activity login, int field) {
        // Searching from the field's parent finds the login button on the same page. A search from
        // the activity could return another page's button.
        return ((android.view.View) login.findViewById(field).getParent()).findViewById(R.id.login_button);
    }
}
