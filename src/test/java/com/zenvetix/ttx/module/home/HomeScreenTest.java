/*
 * Exercises the home screen with the device placed by AppRun. It covers the city found from the
 * device's position and its code, the location refresh button, the search box, voice search
 * through RecognizerDialog's preset phrase, the city picker's result returning to home, and every
 * shortcut's target screen. Each test reaches home through AppRun.toHome and follows launched
 * screens by taking the next started Intent; text and indexOf read the views.
 */
package com.zenvetix.ttx.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.ui.RecognizerDialog;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.ui.TtxViewPager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Location, refresh and banner, text and voice search, the city picker, shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void showsTheCityOfTheDevicesPositionAndRefreshesIt() {
        Activity home = AppRun.toHome();
        TtxViewPager ads = (TtxViewPager) home.findViewById(R.id.ads_viewpagger);
        // Waits for both the city name and the banner pages, since neither is shown at start.
        AppRun.waitFor(() -> "Beijing".equals(text(home, R.id.home_city_name)) && ads.getAdapter().getCount() > 0);
        assertEquals("Beijing", text(home, R.id.home_city_name));
        assertEquals("010", CityManager.getInstance().getCityCode());
        assertTrue(ads.getAdapter().getCount() > 0);

        home.findViewById(R.id.location_button_container).performClick();
        // The tap shows the progress bar at once; the refresh button coming back marks the end of
        // the refresh.
        assertEquals(View.VISIBLE, home.findViewById(R.id.location_refresh_progressbar).getVisibility());
        AppRun.waitFor(() -> home.findViewById(R.id.location_refresh_button).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.location_refresh_button).getVisibility());
        assertEquals("Beijing", text(home, R.id.home_city_name));
        assertTrue(text(home, R.id.address_detail_info).length() > 0);

        // Outside every city, with no street known, the city stays and is named as the selected one.
        AppRun.placeDevice(0, 0);
        // The main looper is run 90 seconds ahead before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(90, TimeUnit.SECONDS);
        home.findViewById(R.id.location_button_container).performClick();
        // The expected text is the selected-city string followed by the city that was kept.
        String selected = home.getString(R.string.home_city_selected_is) + "Beijing";
        AppRun.waitFor(() -> selected.equals(text(home, R.id.address_detail_info)));
        assertEquals("Beijing", text(home, R.id.home_city_name));
        assertEquals(selected, text(home, R.id.address_detail_info));
    }

    @Test
    public void theSearchBoxOpensQuickSearchAndVoiceSearchesTheSpokenPhrase() {
        Activity home = AppRun.toHome();
        // Widgets are found by the text of a string resource.
        AppRun.tap(home, R.string.poi_searchbox_hint);
        assertEquals(ActivityNames.QUICK_SEARCH, AppRun.nextStarted(1000).getComponent().getClassName());

        RecognizerDialog.setPresetPhrase("coffee.");
        AppRun.tap(home, R.string.search);
        Intent search = AppRun.nextStarted(1000);
        assertEquals("com.fenvovel.ttx.action.keyword.search", search.getAction());
        // The spoken "coffee." arrives as "coffee", so the final period is dropped.
        assertEquals("coffee", search.getStringExtra("extra.search.keyword"));
    }

    @Test
    public void thePickedCityBecomesTheCurrentCity() {
        Activity home = AppRun.toHome();
        home.findViewById(R.id.home_city_name).performClick();
        Intent pick = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.CITY, pick.getComponent().getClassName());

        Activity picker = AppRun.start(pick);
        ListView hot = (ListView) picker.findViewById(R.id.cityList);
        // Shanghai is found by its item text, not by a fixed position.
        int shanghai = indexOf(hot, "Shanghai");
        hot.performItemClick(hot.getChildAt(shanghai), shanghai, shanghai);
        AppRun.idle();
        assertTrue(picker.isFinishing());
        // Home is handed the picker's result code and Intent by hand.
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppRun.idle();
        // Picking Shanghai changes the current city code to "021".
        assertEquals("021", CityManager.getInstance().getCityCode());
        assertEquals("Shanghai", text(home, R.id.home_city_name));

        // Row 1 opens the list of all cities.
        picker = AppRun.start(pick);
        hot = (ListView) picker.findViewById(R.id.cityList);
        // The same cityList view then holds all cities, so it is read again.
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        AppRun.idle();
        ListView all = (ListView) picker.findViewById(R.id.cityList);
        int chengdu = indexOf(all, "Chengdu");
        all.performItemClick(all.getChildAt(chengdu), chengdu, chengdu);
        AppRun.idle();
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppRun.idle();
        assertEquals("028", CityManager.getInstance().getCityCode());
    }

    @Test
    public void eachShortcutOpensItsScreen() {
        Activity home = AppRun.toHome();
        // A LinkedHashMap keeps the taps in insertion order, so each nextStarted matches the
        // shortcut just tapped.
        Map<Integer, String> shortcuts = new LinkedHashMap<Integer, String>();
        shortcuts.put(R.string.home_poi, ActivityNames.SEARCH_POI_RESULT);
        shortcuts.put(R.string.home_coupon, ActivityNames.SEARCH_POI_RESULT);
        shortcuts.put(R.string.home_quick_search, ActivityNames.TOOL);
        shortcuts.put(R.string.home_travel, ActivityNames.BOOKING_TICKET);
        shortcuts.put(R.string.home_hot, "com.zenvetix.ttx.module.hotspot.list.HotspotListActivity");
        shortcuts.put(R.string.home_history, ActivityNames.FAVORITE);
        shortcuts.put(R.string.moments_title, "com.zenvetix.ttx.module.moment.moments.MomentsActivity");
        shortcuts.put(R.string.moment_edit_title, "com.zenvetix.ttx.module.moment.edit.MomentEditActivity");
        shortcuts.put(R.string.user_center, "com.zenvetix.ttx.module.profile.UserProfileActivity");
        for (Map.Entry<Integer, String> shortcut : shortcuts.entrySet()) {
            AppRun.tap(home, shortcut.getKey());
            Intent started = AppRun.nextStarted(1000);
            // The shortcut's label is the failure message, which names the shortcut that opened
            // the wrong screen.
            assertEquals(home.getString(shortcut.getKey()), shortcut.getValue(), started.getComponent().getClassName());
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first row whose String.valueOf contains the text, so a longer name that includes
     * it also matches. If no row matches, it throws AssertionError, so a missing city fails the
     * test with its name.
     */
    private static int indexOf(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not listed");
    }
}
