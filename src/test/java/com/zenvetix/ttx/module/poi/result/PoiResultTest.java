/*
 * Drives the place-result screen end to end under Robolectric. Each test starts from the home
 * screen once its city is known, takes the intent that a tap or a returned keyword started, and
 * starts that intent itself as the result activity. The static helpers keep the order every test
 * needs: awaitList lets the search finish and lays the list out, pick lays a menu list out before
 * tapping one of its rows, and names reads place names off the adapter while skipping the null
 * "more" row. SearchHomeTest, MomentPlaceTest and SelectorTest reuse home, pick, awaitList and
 * layout.
 */
package com.zenvetix.ttx.module.poi.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.ttx.data.feed.poi.Poi;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.ShadowLegacyToast;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The place and coupon results that the home screen's Nearby and Coupons open and a keyword
 * search starts; the category, business-area and order menus, paging, and the empty results.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiResultTest {

    @Test
    public void nearbyListsTheCitysFoodPlacesNearestFirstAndOpensOne() {
        Activity home = home();
        AppRun.tap(home, R.string.home_poi);
        // AppRun.nextStarted(1000) returns the intent the tap started; under Robolectric the tap
        // does not launch the result activity, so the test starts it with AppRun.start.
        Intent open = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.SEARCH_POI_RESULT, open.getComponent().getClassName());
        Activity result = AppRun.start(open);
        ListView list = awaitList(result, R.id.poi_list);

        // These are the five food places in the order the screen lists them. The tabs show the
        // default area, category and order.
        assertEquals(Arrays.asList("Qianmen Roast Duck", "Wangfujing Snack Street", "Guomao Steak House",
                "Sanlitun Coffee House", "Zhongguancun Noodle Bar"), names(list));
        assertEquals("All areas", text(result, R.id.tab_text_1));
        assertEquals("Food", text(result, R.id.tab_text_2));
        assertEquals("Nearest", text(result, R.id.tab_text_3));
        // The refresh area is what awaitList waits out, so it must be gone once rows are listed.
        assertEquals(View.GONE, result.findViewById(R.id.refresh_info_area).getVisibility());

        // Clicking child 0 at position 0 opens the detail. The detail carries the place as a
        // string extra that holds its name.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.SEARCH_POI_DETAIL, detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("extra.detail.poi.bean").contains("Qianmen Roast Duck"));
    }

    @Test
    public void couponsListsTheRunningCouponsOfFoodPlacesNearestFirst() {
        Activity home = home();
        AppRun.tap(home, R.string.home_coupon);
        Activity result = AppRun.start(AppRun.nextStarted(1000));
        ListView list = awaitList(result, R.id.coupon_list);

        // The titles are read off the row views, not the adapter. This relies on awaitList's
        // 4000-pixel-high layout having built a child for every row.
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.coupon_new_title)).getText().toString());
        }
        // The expired "Snack street 5% off (old)" is not listed.
        assertEquals(Arrays.asList("20% off roast duck", "Snack street 10% off", "CNY 50 off over CNY 300",
                "Free coffee with any cake", "Cafe pastry voucher", "Free side dish with any noodles",
                "Free drink by SMS"), titles);
        // In coupon mode the place list's layout is hidden.
        assertEquals(View.GONE, result.findViewById(R.id.poi_list_layout).getVisibility());
    }

    @Test
    public void theOrderAndBusinessAreaMenusSearchAgain() {
        Activity result = AppRun.start(nearby(home()));
        ListView list = awaitList(result, R.id.poi_list);

        // Orders: nearest, best rated, average cost (the menu drops "recommended" near the user).
        result.findViewById(R.id.tab_button_3).performClick();
        AppRun.idle();
        pick(result, R.id.category_listview1, "Best rated");
        list = awaitList(result, R.id.poi_list);
        assertEquals("Best rated", text(result, R.id.tab_text_3));
        assertEquals("Qianmen Roast Duck", names(list).get(0));
        // Ratings are read from every adapter item, not just the laid-out children. Each must be
        // no lower than the next: 4.8, 4.5, 4.5 passes, while 4.5, 4.8 fails and prints the list.
        List<Double> ratings = new ArrayList<Double>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ratings.add(((Poi) list.getItemAtPosition(i)).getPoiBean().getRating());
        }
        for (int i = 1; i < ratings.size(); i++) {
            assertTrue(ratings.toString(), ratings.get(i - 1) >= ratings.get(i));
        }

        // A business area keeps the places within its reach: Dongcheng, then Wangfujing.
        result.findViewById(R.id.tab_button_1).performClick();
        AppRun.idle();
        pick(result, R.id.category_listview1, "Dongcheng");
        pick(result, R.id.category_listview2, "Wangfujing");
        list = awaitList(result, R.id.poi_list);
        assertEquals("Wangfujing", text(result, R.id.tab_text_1));
        assertEquals(Arrays.asList("Wangfujing Snack Street"), names(list));

        // Best rated has been listed, so a later failed search keeps it on the order tab.
        AppRun.server().setAvailable(false);
        result.findViewById(R.id.tab_button_2).performClick();
        AppRun.idle();
        pick(result, R.id.category_listview1, "Shopping");
        pick(result, R.id.category_listview2, "All shopping");
        boolean failed = AppRun.waitFor(() -> ShadowLegacyToast.latestTexts()
                .contains(result.getString(ViewUtil.getNetworkErrorMessageResId())));
        // The server is made available again before the assertion, so it is back whatever the
        // outcome.
        AppRun.server().setAvailable(true);
        assertTrue(failed);
        assertEquals("Best rated", text(result, R.id.tab_text_3));
    }

    @Test
    public void aCategoryWithoutPlacesSaysSoAFullPageOffersMoreAndAllRefusesAverageCost() {
        Activity result = AppRun.start(nearby(home()));
        awaitList(result, R.id.poi_list);

        result.findViewById(R.id.tab_button_2).performClick();
        AppRun.idle();
        pick(result, R.id.category_listview1, "Entertainment");
        pick(result, R.id.category_listview2, "All entertainment");
        // An empty category leaves no rows. The test therefore waits for the no-result layout
        // inside the place list's layout; awaitList would run out its whole time limit on an empty
        // adapter.
        View noResult = awaitVisible(result.findViewById(R.id.poi_list_layout).findViewById(R.id.no_result_layout));
        assertEquals(result.getString(R.string.search_category_no_result),
                ((TextView) noResult.findViewById(R.id.no_result_textview)).getText().toString());

        // All categories: the city's 18 places fill more than half a page, so a "more" row follows.
        result.findViewById(R.id.tab_button_2).performClick();
        AppRun.idle();
        pick(result, R.id.category_listview1, "All");
        pick(result, R.id.category_listview2, "All categories");
        ListView list = awaitList(result, R.id.poi_list);
        // The adapter holds 19 rows: the 18 places plus the "more" row, whose item is null at
        // position 18.
        assertEquals(18, list.getAdapter().getCount() - 1);
        assertEquals(null, list.getItemAtPosition(18));
        // This turns adapter position 18 into a child index. With first visible position 0, the
        // "more" row is child 18.
        int more = 18 - list.getFirstVisiblePosition();
        list.performItemClick(list.getChildAt(more), 18, 18);
        // Page 1 is empty: paging ends and the "more" row goes.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 18);
        assertEquals(18, list.getAdapter().getCount());

        // All categories can't be sorted by average cost: the order goes back to nearest.
        result.findViewById(R.id.tab_button_3).performClick();
        AppRun.idle();
        // Picking Average cost under All categories shows the poi_btn_tip toast and sets the order
        // tab back to Nearest. The list still holds the 18 places.
        pick(result, R.id.category_listview1, "Average cost");
        assertTrue(ShadowLegacyToast.latestTexts().contains(result.getString(R.string.poi_btn_tip)));
        assertEquals("Nearest", text(result, R.id.tab_text_3));
        assertEquals(18, names(awaitList(result, R.id.poi_list)).size());
    }

    @Test
    public void aKeywordSearchListsMatchesOrSaysNothingWasFound() {
        Activity home = home();
        Activity result = AppRun.start(keyword(home, "coffee"));
        ListView list = awaitList(result, R.id.poi_list);
        assertEquals(Arrays.asList("Sanlitun Coffee House"), names(list));
        // The keyword stays in the search box, and the title bar with a search box is shown.
        assertEquals("coffee", text(result, R.id.search_box));
        assertEquals(View.VISIBLE, result.findViewById(R.id.common_title_with_back_searchbox_layout).getVisibility());

        // This is a second keyword search from the same home screen. "zebra" matches no place, so
        // the no-result text quotes the keyword.
        result = AppRun.start(keyword(home, "zebra"));
        View noResult = awaitVisible(result.findViewById(R.id.poi_list_layout).findViewById(R.id.no_result_layout));
        assertEquals("Nothing found for “zebra”",
                ((TextView) noResult.findViewById(R.id.no_result_textview)).getText().toString());
    }

    /**
     * The home screen once it knows the device's city, Beijing (the result screen searches around
     * the device only in that city).
     */
    public static Activity home() {
        Activity home = AppRun.toHome();
        // This polls the CityManager singleton, which the home screen fills in the background.
        // Both the geo address and the city code "010" must be set.
        AppRun.waitFor(() -> CityManager.getInstance().getGeoAddress() != null
                && "010".equals(CityManager.getInstance().getCityCode()));
        return home;
    }

    private static Intent nearby(Activity home) {
        // Taps the home screen's Nearby entry and returns the intent it started, leaving the start
        // to the caller.
        AppRun.tap(home, R.string.home_poi);
        return AppRun.nextStarted(1000);
    }

    /** The search that the home screen starts when quick search returns the keyword. */
    private static Intent keyword(Activity home, String keyword) {
        AppRun.tap(home, R.string.poi_searchbox_hint);
        Intent quickSearch = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.QUICK_SEARCH, quickSearch.getComponent().getClassName());
        // This plays the quick search screen: a RESULT_OK carrying the keyword extra is delivered
        // to home as the answer to the quick-search intent.
        Intent typed = new Intent();
        typed.putExtra("extra.search.keyword", keyword);
        shadowOf(home).receiveResult(quickSearch, Activity.RESULT_OK, typed);
        // Home answers that result by starting the keyword search action. The intent is returned
        // unstarted.
        Intent search = AppRun.nextStarted(1000);
        assertEquals("com.fenvovel.ttx.action.keyword.search", search.getAction());
        return search;
    }

    /** Lets the search run until the list has rows (or 10 s pass) and lays it out. */
    public static ListView awaitList(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        // The loop runs for at most 20 seconds while the adapter is missing or empty or the
        // refresh area is still visible. Each pass calls AppRun.nextStarted(100) and discards what
        // it returns.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end
                && (list.getAdapter() == null || list.getAdapter().getCount() == 0
                        || activity.findViewById(R.id.refresh_info_area).getVisibility() == View.VISIBLE)) {
            AppRun.nextStarted(100);
        }
        // Only a missing adapter fails here; an adapter still empty after the time limit is
        // returned as is.
        assertNotNull("no results", list.getAdapter());
        // Laying the list out creates the row views that getChildAt and performItemClick need.
        layout(list);
        return list;
    }

    static View awaitVisible(View view) {
        // This waits until the view turns visible, then asserts it, so a timeout fails as a
        // visibility mismatch.
        AppRun.waitFor(() -> view.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view;
    }

    public static void layout(View view) {
        // Exact 480 x 4000 pixel specs make the list tall enough to build child views for many
        // rows at once. Tests can then address rows by child index.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** The place names of the list's rows, "more" row left out. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The "more" row's item is null and is skipped; every other item is cast to Poi.
            if (item != null) {
                names.add(((Poi) item).getPoiBean().getName());
            }
        }
        return names;
    }

    /** Taps the row of a pop menu list that shows the text. */
    public static void pick(Activity activity, int listId, String label) {
        ListView list = (ListView) activity.findViewById(listId);
        // The pop menu's list has no children until it is laid out, so the rows are built before
        // the search.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.category_item_text);
            if (label.equals(text.getText().toString())) {
                // Child index i becomes an adapter position by adding the first visible position:
                // child 2 with first visible 5 is position 7.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, position);
                // Idling lets the click's handlers run before the caller goes on, for example a
                // second-level list filling or a search starting.
                AppRun.idle();
                return;
            }
        }
        // Only rows already built as children are searched, so a label below the laid-out height
        // is reported as missing.
        throw new AssertionError(label + " not in the menu");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
