/*
 * Launches the app from its splash and follows the intents it starts: account creation, the
 * introduce page, the hidden server switch, and home, plus a notification for a pushed invitation.
 * Checks wait up to 20000 ms for the next started intent, because start-up works with the server
 * before moving on. Server state such as availability and known devices is set through
 * AppRun.server() before launch.
 */
package com.zenvetix.ttx.module.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.app.configuration.ConfigurationManager;
import com.zenvetix.ttx.util.ContextManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/**
 * Boot and anonymous account, the hidden server switch, the welcome page, and the push
 * service that the start-up starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupFlowTest {

    @Test
    public void firstRunCreatesAnAnonymousAccountAndWelcomesItsNumber() {
        // With devices forgotten, this launch is a first run, so a new anonymous account is made.
        AppRun.server().forgetDevices();
        AppRun.launch();
        Intent next = AppRun.nextStarted(20000);
        assertEquals(ActivityNames.INTRODUCE, next.getComponent().getClassName());

        String token = ContextManager.getInstance().getSsoToken();
        Store.Account account = AppRun.server().getAccountByToken(token);
        assertNotNull(account);
        assertTrue(account.anonymous);
        assertEquals(account.userId, ContextManager.getInstance().getCurrentUserId());

        Activity welcome = AppRun.start(next);
        String number = ((TextView) welcome.findViewById(R.id.user_id)).getText().toString();
        // The page shows the id with grouping commas; for 1234567 it reads 1,234,567, and the
        // commas are removed before comparing.
        assertEquals(String.valueOf(account.userId), number.replace(",", ""));
    }

    @Test
    public void aRefusedAccountOffersRetryWhichGoesOn() {
        AppRun.server().setAvailable(false);
        Activity splash = AppRun.launch();
        View dialog = splash.findViewById(R.id.dialog);
        // Polls for up to 20 seconds; each nextStarted(200) call serves only as a short wait, and
        // its intent is ignored.
        long end = System.currentTimeMillis() + 20000;
        while (dialog.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            AppRun.nextStarted(200);
        }
        assertEquals(View.VISIBLE, dialog.getVisibility());
        // No token is kept while the server refuses.
        assertTrue(ContextManager.getInstance().getSsoToken() == null);

        AppRun.server().setAvailable(true);
        // The retry button goes on once the server is available again.
        splash.findViewById(R.id.button).performClick();
        Intent next = AppRun.nextStarted(20000);
        assertEquals(ActivityNames.INTRODUCE, next.getComponent().getClassName());
        assertNotNull(AppRun.server().getAccountByToken(ContextManager.getInstance().getSsoToken()));
    }

    @Test
    public void sixTapsOnTheSplashOpenTheServerSwitchWhichGoesOnToHome() {
        Activity splash = AppRun.launch();
        for (int i = 0; i < 6; i++) {
            splash.findViewById(R.id.change_server_view).performClick();
        }
        Intent next = AppRun.nextStarted(20000);
        assertEquals("com.fenvovel.ttx.action.select.server", next.getAction());
        // The switcher is told to continue start-up, which is why picking a server leads on to
        // home.
        assertTrue(next.getBooleanExtra("extra.continue.startup", false));

        Activity switcher = AppRun.start(next);
        assertTrue(switcher instanceof SelectServerActivity);
        ListView list = (ListView) switcher.findViewById(android.R.id.list);
        assertEquals(ConfigurationManager.getInstance().getServerList().size(), list.getCount());
        // Clicking row 0 makes server 0's id the current selection.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(ConfigurationManager.getInstance().getServerList().get(0).getId(),
                ConfigurationManager.getInstance().getCurrentSelectId());
        assertEquals(ActivityNames.HOME, AppRun.nextStarted(20000).getComponent().getClassName());
        assertTrue(switcher.isFinishing());
    }

    @Test
    public void theWelcomePageEntersHomeOrOpensTheLoginWays() {
        AppRun.launch();
        Activity welcome = AppRun.start(AppRun.nextStarted(20000));
        View buttons = welcome.findViewById(R.id.button_layout);
        // The buttons stay hidden until the scroll view reaches its end.
        assertFalse(buttons.getVisibility() == View.VISIBLE);
        AppRun.scrollToEnd((ScrollView) welcome.findViewById(R.id.observer_scrollview));
        assertEquals(View.VISIBLE, buttons.getVisibility());

        welcome.findViewById(R.id.login_button).performClick();
        assertEquals(ActivityNames.LOGIN_WAYS, AppRun.nextStarted(1000).getComponent().getClassName());

        welcome.findViewById(R.id.enter_button).performClick();
        assertEquals(ActivityNames.HOME, AppRun.nextStarted(20000).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theStartedAppShowsWhatIsPushedToIt() {
        AppRun.closeChannel();
        Activity home = AppRun.toHome();
        AppRun.server().addInvitation(830001, ContextManager.getInstance().getCurrentUserId(),
                "Anna wants to be your friend");
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // AppRun.waitFor returns whether the condition came true, so the assert fails on timeout;
        // exactly one notification is expected.
        assertTrue(AppRun.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Anna wants to be your friend", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
