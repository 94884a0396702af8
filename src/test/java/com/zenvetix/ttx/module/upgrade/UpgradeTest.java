/*
 * Robolectric tests of the settings screen's version check against the test server; each test sets
 * the versions the server advertises, and the @After method resets them. A click on the check row
 * either shows the no-upgrade dialog or starts the upgrade screen with isForced. That screen's
 * AlertDialog is then driven through its buttons. waitForDialog polls for a showing dialog by
 * title, and click presses a button and then runs pending work.
 */
package com.zenvetix.ttx.module.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.tools.SettingsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Check for an update from the settings: none, an optional one (remembered when the user
 * asks not to be reminded) and a forced one. The forced dialog's Exit is not pressed: it ends in
 * MainApplication.exit, which kills the process.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @After
    public void restoreTheServersVersion() {
        // Resetting to 1.0.0 with no second version means the next test starts from an app that is
        // current.
        AppRun.server().setVersion("Android-1.0.0", null);
    }

    @Test
    public void theLatestVersionIsToldSo() {
        Activity settings = SettingsTest.openSettings(AppRun.toHome());
        settings.findViewById(R.id.layout_checkversion).performClick();
        waitForDialog(settings.getString(R.string.no_upgrade_title));
        // With nothing newer on the server, the new-version hint on the settings row stays hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.layout_new_version_hint).getVisibility());
    }

    @Test
    public void anOptionalUpdateCanBeDeclinedForGood() {
        // A latest version of 1.1.0 with 1.0.0 as the second argument gives an optional offer. The
        // forced test instead passes 1.1.0 as the second argument.
        AppRun.server().setVersion("Android-1.1.0", "Android-1.0.0");
        Activity settings = SettingsTest.openSettings(AppRun.toHome());
        settings.findViewById(R.id.layout_checkversion).performClick();
        // The check goes over the network, so the start is awaited for up to 20 s.
        Intent intent = AppRun.nextStarted(20000);
        assertEquals(ActivityNames.APP_UPGRADE, intent.getComponent().getClassName());
        // The default is true, so a missing extra fails this assert instead of passing it.
        assertFalse(intent.getBooleanExtra("isForced", true));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_new_version_hint).getVisibility());

        Activity upgrade = AppRun.start(intent);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Faster search and a new hot spot list.", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // Neutral is do-not-remind: it finishes the screen and stores the declined version under
        // dont_remind_version.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(upgrade.isFinishing());
        assertEquals("Android-1.1.0", upgrade.getSharedPreferences("app_upgrade_version", Context.MODE_PRIVATE)
                .getString("dont_remind_version", null));
    }

    @Test
    public void aForcedUpdateOffersOnlyUpgradeOrExit() {
        AppRun.server().setVersion("Android-1.2.0", "Android-1.1.0");
        Activity settings = SettingsTest.openSettings(AppRun.toHome());
        settings.findViewById(R.id.layout_checkversion).performClick();
        Intent intent = AppRun.nextStarted(20000);
        assertTrue(intent.getBooleanExtra("isForced", false));

        Activity upgrade = AppRun.start(intent);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(upgrade.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // The forced dialog either has no neutral button or keeps it hidden; both cases pass.
        assertTrue(neutral == null || neutral.getVisibility() != View.VISIBLE);
        // The dialog is not cancelable, so the back key cannot dismiss the forced offer.
        assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelable());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent download = AppRun.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Upgrade opens the server's apk for version 1.1.0 with ACTION_VIEW and finishes the
        // upgrade screen.
        assertEquals(AppRun.server().getBaseUrl() + "/download/app-1.1.0.apk", download.getDataString());
        assertTrue(upgrade.isFinishing());
    }

    /** Waits for a dialog with the title to show. */
    private static void waitForDialog(String title) {
        if (!AppRun.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing()
                    && title.equals(String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getTitle()));
        })) {
            throw new AssertionError("no dialog " + title);
        }
    }

    private static void click(AlertDialog dialog, int which) {
        // idle runs what the click posted, such as finishing the screen, before the caller
        // asserts.
        dialog.getButton(which).performClick();
        AppRun.idle();
    }
}
