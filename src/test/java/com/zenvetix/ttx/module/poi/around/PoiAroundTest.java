/*
 * Opens the surroundings screen for a place with the same intent extras the app would send, then
 * reads the pages of its ViewPager directly. The first test reads the transit tab's list, switches
 * tabs to the business-area list, and follows the first area through a category menu dialog to a
 * search-results intent. The second starts for a place with no line nearby and looks for the page
 * whose no-result layout is visible. Because the pager can hold several pages as children at once,
 * awaitList picks a list by excluding those already seen. rows renders each row from the adapter
 * rather than from laid-out views.
 */
package com.zenvetix.ttx.module.poi.around;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.poi.result.PoiResultTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A place's surroundings (no live line opens the screen): the transit lines that stop near it
 * and the business areas around it, which search that area.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiAroundTest {

    @Test
    public void listsTheNearbyLinesThenTheBusinessAreasWhichOpenTheirResults() {
        PoiResultTest.home();
        // Place 1002 in city "010", opened on the first tab (0).
        Activity around = AppRun.start(open(1002, "010", 0));
        ListView lines = awaitList(around);
        // Lines with a stop within a kilometre, nearest stop first, each with that stop.
        assertEquals(Arrays.asList("Bus 2 / Wangfujing South", "Metro Line 1 / Wangfujing"), rows(lines));

        // Switching tabs fills the second page's list; idle lets the pending work run first.
        around.findViewById(R.id.tab_button_2).performClick();
        AppRun.idle();
        // Passing lines excludes the transit list, so the next filled list found is the areas list
        // even while both pages stay in the pager.
        ListView areas = awaitList(around, lines);
        // Area rows have no visible second line, so each one ends with " / ".
        assertEquals(Arrays.asList("Wangfujing / ", "Qianmen / "), rows(areas));

        // performItemClick needs a row view, so the adapter builds one for position 0, the first
        // area.
        areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView categories = (ListView) menu.findViewById(R.id.menu_listview);
        // Picks the menu entry at position 2, the third category.
        categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
        Intent results = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.SEARCH_POI_RESULT, results.getComponent().getClassName());
        // The chosen area's code and the place's city code travel as extras, while the category
        // choice is read from CategoryManager instead of the intent.
        assertEquals("10001", results.getStringExtra("extra.city.cbd.code"));
        assertEquals("010", results.getStringExtra("extra.city.search.code"));
        assertEquals("01", CategoryManager.getInstance().getCurrentPoiCategoryCode());
    }

    @Test
    public void aPlaceFarFromAnyLineSaysThereIsNone() {
        PoiResultTest.home();
        Activity around = AppRun.start(open(1005, "010", 0));
        // Matches any page, since the test does not fix which page holds the empty message.
        Predicate<View> saysNone = page -> page.findViewById(R.id.no_result_layout).getVisibility() == View.VISIBLE;
        AppRun.waitFor(() -> pages(around).stream().anyMatch(saysNone));
        // get() is only reached after waitFor saw a match; if the wait gave up, it throws
        // NoSuchElementException.
        View empty = pages(around).stream().filter(saysNone).findFirst().get();
        assertEquals(around.getString(R.string.search_category_no_result),
                ((TextView) empty.findViewById(R.id.no_result_textview)).getText().toString());
    }

    /** What AFU.startPoiAround(activity, poi, tab) sends. */
    private static Intent open(long poiId, String city, int tab) {
        // The place is wrapped in a Poi and serialised as JSON under extra.detail.poi.bean, and
        // the tab index goes in extra.poi.around.
        PoiBean bean = new PoiBean();
        bean.setId(poiId);
        bean.setCity(city);
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), ActivityNames.POI_AROUND);
        intent.putExtra("extra.detail.poi.bean", JsonSerializer.getInstance().toJson(new Poi(bean)));
        intent.putExtra("extra.poi.around", tab);
        return intent;
    }

    /** The pages of the pager (transit, business areas) as the mediator built them. */
    private static List<View> pages(Activity around) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) around
                .findViewById(R.id.poi_around_viewpager);
        List<View> pages = new ArrayList<View>();
        // Only pages currently attached as pager children are collected.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        return pages;
    }

    /** Waits until a page other than the given ones has a filled list, and returns that list. */
    private static ListView awaitList(Activity around, ListView... seen) {
        // A one-element array lets the lambda record the list it found.
        ListView[] found = new ListView[1];
        AppRun.waitFor(() -> {
            for (View page : pages(around)) {
                ListView list = (ListView) page.findViewById(R.id.poi_around_list);
                // A list counts as filled once it has an adapter; if several qualify, the last one
                // in pager order wins.
                if (list.getAdapter() != null && !Arrays.asList(seen).contains(list)) {
                    found[0] = list;
                }
            }
            return found[0] != null;
        });
        // If waitFor gave up, the slot is still empty, and throwing here gives a clear failure
        // instead of a later NullPointerException.
        if (found[0] == null) {
            throw new AssertionError("no list");
        }
        return found[0];
    }

    /** Each row as "name / its second line". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row fresh from the adapter with no recycled view, so every row is read,
            // not only those on screen.
            View row = list.getAdapter().getView(i, null, list);
            TextView second = (TextView) row.findViewById(R.id.poi_text);
            rows.add(((TextView) row.findViewById(R.id.bold_poi_name)).getText() + " / "
                    + (second.getVisibility() == View.VISIBLE ? second.getText() : ""));
        }
        return rows;
    }
}
