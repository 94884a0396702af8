/*
 * Drives the change-and-verify email screen with Robolectric. The test reaches home, starts the
 * screen by its class name, then enters a blank address, a malformed one and a well-formed one.
 * After each click it checks which toast, if any, appeared. A well-formed address must also leave
 * the screen open and start nothing.
 */
package com.zenvetix.ttx.module.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.profile.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older verify screen: the email to verify is checked before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class VerifyEmailTest {

    /**
     * Runs after the test whether it passes or fails, ending through Screens what the test
     * started.
     */
    @After
    public void endApp() {
        Screens.endApp();
    }

    @Test
    public void anEmptyOrMalformedEmailIsRefusedAndAValidOneSendsNothing() {
        AppRun.toHome();
        // The screen is started by its class name from a plain intent, not reached through a menu.
        Activity screen = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                ActivityNames.NEW_CHANGE_VERIFY_EMAIL));
        assertEquals(screen.getString(R.string.change_verify_email_title),
                Screens.texts(screen.findViewById(R.id.common_title_name_id)).get(0));
        EditText email = (EditText) screen.findViewById(R.id.new_email);
        // Whitespace alone counts as no address, so the first toast asks for one.
        email.setText("  ");
        screen.findViewById(R.id.modify_button).performClick();
        assertEquals("enter your new email!", Screens.toast());
        email.setText("not-an-address");
        screen.findViewById(R.id.modify_button).performClick();
        assertEquals("emial you entered is not valid!", Screens.toast());

        // Clears the earlier toasts, so a null from Screens.toast() below means the valid address
        // raised none.
        ShadowToast.reset();
        email.setText("lin@example.com");
        screen.findViewById(R.id.modify_button).performClick();
        assertNull(Screens.toast());
        assertFalse(screen.isFinishing());
        // Waiting 200 in nextStarted and finding no intent shows that the valid address opened no
        // other screen.
        assertNull(AppRun.nextStarted(200));
    }
}
