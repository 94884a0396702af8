/*
 * Tests the nearby screen, which lists places and, through its title menu, the coupons around.
 * Each test clears SurroundingManager first, opens the screen from home through
 * ActivityFlowUtil.startSurroundingPoi, and waits for the list adapter to fill. The window is then
 * laid out at a fixed 480 by 1600, so list rows exist as child views that can be read. Row names
 * skip rows whose more-info view is showing. The tabs' pop lists are driven through
 * PoiResultTest.pick.
 */
package com.zenvetix.ttx.module.surrounding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.poi.result.PoiResultTest;
import com.zenvetix.ttx.module.surrounding.model.SurroundingManager;
import com.zenvetix.ttx.util.ActivityFlowUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Nearby hot places and coupons. No live line starts the screen (only the disabled bottom
 * menu did), so it is started by the app's own starter, as that menu would.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyHotTest {

    /** As the app's exit leaves it for the next start. */
    @Before
    public void forgetTheLastMenus() {
        // Runs before every test, so menus kept from an earlier test do not carry into this one.
        SurroundingManager.getInstance().clear();
    }

    @Test
    public void nearbyPlacesOfTheFirstCategoryShowNearestFirstAndCouponsOnTheirTab() {
        Activity home = AppRun.toHome();
        ActivityFlowUtil.startSurroundingPoi(home);
        Intent intent = AppRun.nextStarted(1000);
        // The starter's intent is checked by class before the screen is started from it.
        assertEquals(ActivityNames.SURROUNDING, intent.getComponent().getClassName());
        Activity nearby = AppRun.start(intent);
        waitForRows(nearby, R.id.poi_list);
        assertEquals("Nearby places", text(nearby, R.id.title_dropdown_button));
        // The three tabs start on the 5 km radius, all categories and nearest first.
        assertEquals(List.of("5 km", "All", "Nearest first"),
                List.of(text(nearby, R.id.tab_text_1), text(nearby, R.id.tab_text_2), text(nearby, R.id.tab_text_3)));
        // The places of every category within 5 km of the device, nearest first.
        assertEquals(List.of("Tiananmen East Station", "Qianmen Bus Stop", "Qianmen Construction Bank ATM"),
                names(nearby, R.id.poi_list, R.id.poi_name).subList(0, 3));

        // The title menu switches to the coupons around, of every category.
        nearby.findViewById(R.id.title_dropdown_button).performClick();
        // The pop list is laid out before the click, because performItemClick needs the row view
        // at index 1 to exist.
        ListView menu = (ListView) nearby.findViewById(R.id.title_pop_list);
        layOut(menu);
        // Row 1 of the title menu is the coupons entry; 1 is passed as both position and id.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        AppRun.idle();
        waitForRows(nearby, R.id.coupon_list);
        // Switching to coupons shows the coupon container and hides the places container.
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.coupon_list_container).getVisibility());
        assertEquals(View.GONE, nearby.findViewById(R.id.poi_list_container).getVisibility());
        assertEquals(List.of("20% off", "10% off", "15% off"), names(nearby, R.id.coupon_list, R.id.coupon_title));

        // A coupon opens its detail.
        ListView coupons = (ListView) nearby.findViewById(R.id.coupon_list);
        // Tapping the first coupon row starts the coupon detail, checked only by its class name.
        coupons.performItemClick(coupons.getChildAt(0), 0, 0);
        assertEquals(ActivityNames.COUPON_DETAIL, AppRun.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void aNarrowRadiusWithNothingInItSaysSo() {
        Activity nearby = openNearby();
        nearby.findViewById(R.id.title_dropdown_button).performClick();
        ListView menu = (ListView) nearby.findViewById(R.id.title_pop_list);
        layOut(menu);
        // Switches to coupons first, so the radius chosen below applies to the coupon list.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        waitForRows(nearby, R.id.coupon_list);

        // The distance tab's pop offers the radii; 500 m holds no place with a coupon.
        nearby.findViewById(R.id.tab_button_1).performClick();
        AppRun.idle();
        // The radius choice is found by its text anywhere under the window's root view.
        View radius = find(nearby.getWindow().getDecorView().getRootView(), "500 m");
        if (radius == null) {
            throw new AssertionError("no 500 m choice");
        }
        // Climbs from the label to the first ancestor with a click listener, since the text view
        // itself may take no click.
        while (!radius.hasOnClickListeners() && radius.getParent() instanceof View) {
            radius = (View) radius.getParent();
        }
        radius.performClick();
        // Waits for the no-result layout, which replaces the list once the narrower request
        // returns empty.
        AppRun.waitFor(() -> nearby.findViewById(R.id.no_result_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.no_result_layout).getVisibility());
        assertEquals(nearby.getString(R.string.surrounding_coupon_no_result), text(nearby, R.id.no_result_textview));
        // The distance tab's label takes the chosen radius.
        assertEquals("500 m", text(nearby, R.id.tab_text_1));
    }

    @Test
    public void theOrderAndCategoryTabsReorderAndNarrowThePlaces() {
        Activity nearby = openNearby();

        // The order tab's list: best rated puts the best rated place first.
        nearby.findViewById(R.id.tab_button_3).performClick();
        PoiResultTest.pick(nearby, R.id.category_listview1, "Best rated first");
        // Best rated first puts Beijing Hotel at the top, once the reordered list has come back.
        assertTrue(AppRun.waitFor(() -> "Beijing Hotel".equals(names(nearby, R.id.poi_list, R.id.poi_name).get(0))));
        assertEquals("Best rated first", text(nearby, R.id.tab_text_3));

        // The category tab lists the categories, and beside them the kinds of the one tapped.
        nearby.findViewById(R.id.tab_button_2).performClick();
        PoiResultTest.pick(nearby, R.id.category_listview1, "Food");
        // Picks a category in the first list, then one of its kinds in the second list beside it.
        PoiResultTest.pick(nearby, R.id.category_listview2, "Chinese");
        assertTrue(AppRun.waitFor(() -> names(nearby, R.id.poi_list, R.id.poi_name)
                .equals(List.of("Qianmen Roast Duck", "Wangfujing Snack Street"))));
        // Only the two Chinese places remain, and the category tab shows the kind picked.
        assertEquals("Chinese", text(nearby, R.id.tab_text_2));
    }

    /** The nearby screen opened from home, its places loaded. */
    private static Activity openNearby() {
        // Goes home, starts the nearby screen and waits for its place list.
        ActivityFlowUtil.startSurroundingPoi(AppRun.toHome());
        Activity nearby = AppRun.start(AppRun.nextStarted(1000));
        waitForRows(nearby, R.id.poi_list);
        return nearby;
    }

    private static void waitForRows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        // Fails if the adapter never has a row; afterwards the looper is idled so pending posts
        // run.
        if (!AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0)) {
            throw new AssertionError("the list stays empty");
        }
        AppRun.idle();
    }

    private static List<String> names(Activity activity, int listId, int nameId) {
        ListView list = (ListView) activity.findViewById(listId);
        // Only laid-out children are read, so rows beyond the 1600-pixel height are not included.
        layOut(list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts as an entry when it has the name view and its info_view_more is not
            // visible.
            if (row.findViewById(nameId) != null && row.findViewById(R.id.info_view_more).getVisibility() != View.VISIBLE) {
                names.add(((TextView) row.findViewById(nameId)).getText().toString());
            }
        }
        return names;
    }

    private static void layOut(View view) {
        View root = view.getRootView();
        // Measures and lays out the whole window at exactly 480 by 1600 pixels, so the list
        // creates child views for the rows that fit.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first text view whose text matches exactly, or null
        // if none does; unlike NearbyToolsTest's find, it does not require the view to be shown.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
