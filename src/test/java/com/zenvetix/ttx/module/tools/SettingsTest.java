/*
 * Robolectric tests that drive the settings screen from the home screen. Each row's click is
 * checked against the screen it starts, and the back key's result carries the user profile. The
 * two preference switches are toggled through their list rows and read back through
 * PreferenceUtil. openSettings is shared with the upgrade tests, and tap lays out the preference
 * list before it clicks a row. Starts are observed through AppRun.nextStarted, which waits a
 * bounded time for the next started intent.
 */
package com.zenvetix.ttx.module.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings: edit profile, preferences, share the app, recommended apps, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void eachSettingOpensItsScreen() {
        // openSettings goes through the home screen's menu rather than an explicit intent, so the
        // menu wiring is covered as well.
        Activity settings = openSettings(AppRun.toHome());
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.common_title_name_id)).getText().toString());
        // Signed in (the first run's account): the profile part shows.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_info).getVisibility());

        settings.findViewById(R.id.layout_modify_profile).performClick();
        // Each row's start is read right after its click, so each assertion matches the click just
        // before it.
        assertEquals(ActivityNames.EDIT_PROFILE, AppRun.nextStarted(1000).getComponent().getClassName());
        settings.findViewById(R.id.layout_preferences).performClick();
        assertEquals(ActivityNames.PREFERENCES_SETTING, AppRun.nextStarted(1000).getComponent().getClassName());
        settings.findViewById(R.id.layout_share_app).performClick();
        assertEquals("com.zenvetix.ttx.wxapi.WXEntryActivity", AppRun.nextStarted(1000).getComponent().getClassName());
        settings.findViewById(R.id.layout_recommend_app).performClick();
        Intent web = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.WEBVIEW, web.getComponent().getClassName());
        assertEquals("Recommended apps", web.getStringExtra("title"));

        settings.findViewById(R.id.layout_about).performClick();
        // Unlike the rows above, the about screen is actually started, because its version text
        // exists only once the screen is created.
        Activity about = AppRun.start(AppRun.nextStarted(1000));
        assertTrue(AppRun.visibleTexts(about).contains("1.0.0"));

        // Back hands the signed-in user's profile to the screen that opened the settings.
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getStringExtra("userInfo").contains("userId"));
    }

    @Test
    public void preferencesAreKeptWhereTheListsReadThem() {
        Activity settings = openSettings(AppRun.toHome());
        settings.findViewById(R.id.layout_preferences).performClick();
        PreferenceActivity preferences = (PreferenceActivity) AppRun.start(AppRun.nextStarted(1000));
        // These are the defaults before any tap: auto load more is on and show image is off.
        assertTrue(PreferenceUtil.isAutoLoadMoreEnabled(preferences));
        assertFalse(PreferenceUtil.isShowImageEnabled(preferences));

        // Each tap flips one switch, so afterwards both read the opposite of their defaults.
        tap(preferences, "apply_load_more");
        tap(preferences, "apply_show_image");
        assertFalse(PreferenceUtil.isAutoLoadMoreEnabled(preferences));
        assertTrue(PreferenceUtil.isShowImageEnabled(preferences));
    }

    /** Opens the settings as a user does: the options menu's "Settings" item. */
    public static Activity openSettings(Activity home) {
        // clickMenuItem returns false when the menu has no item with that id, so the assert fails
        // at once instead of waiting for a start that never comes.
        assertTrue(shadowOf(home).clickMenuItem(101));
        Intent intent = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.COMMON_SETTING, intent.getComponent().getClassName());
        // AppRun.start turns the recorded intent into a live settings screen for the caller.
        return AppRun.start(intent);
    }

    /** Taps the preference's row in the screen's list. */
    @SuppressWarnings("deprecation")
    private static void tap(PreferenceActivity screen, String key) {
        android.widget.ListView list = screen.getListView();
        // A ListView creates its row views only during layout. Without this measure and layout on
        // a 480 by 800 root, getChildAt(i) returns null and the click has no view.
        list.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.getRootView().layout(0, 0, 480, 800);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by preference key. getChildAt(i) matches position i only while the
            // list sits at its top, as it does right after this layout.
            if (key.equals(((android.preference.Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                AppRun.idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }
}
