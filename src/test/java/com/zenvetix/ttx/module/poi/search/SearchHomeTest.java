/*
 * Checks the search home screen and its category screen, both started directly by class name
 * through open() and openCategories(). Each test first brings the app to home through
 * PoiResultTest.home(). A pick is checked through the intent it starts and through the current
 * category code that CategoryManager holds afterwards. The last test stores and reloads the
 * per-category use counts, checking that storing twice keeps both picks.
 */
package com.zenvetix.ttx.module.poi.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.category.PoiCategory;
import com.zenvetix.ttx.module.poi.result.PoiResultTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older search home and its category screen (no live line reaches them): city, category
 * menus, search and scan.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHomeTest {

    @Test
    public void aCategoryOfTheMenuOpensItsResultsInTheDevicesCity() {
        PoiResultTest.home();
        Activity search = AppRun.start(open());
        // The city label shows Beijing for the device as PoiResultTest.home() leaves it.
        assertEquals("Beijing", ((TextView) search.findViewById(R.id.cityName)).getText().toString());

        // The menu: popular picks, coupons, then the place categories.
        PoiResultTest.pick(search, R.id.category_listview1, "Food");
        // A pick in the second list starts the results screen.
        PoiResultTest.pick(search, R.id.category_listview2, "Chinese");
        Intent results = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.SEARCH_POI_RESULT, results.getComponent().getClassName());
        // The city travels as an intent extra, while the category is held in CategoryManager:
        // picking Chinese under Food sets 0101.
        assertEquals("010", results.getStringExtra("extra.city.search.code"));
        assertEquals("0101", CategoryManager.getInstance().getCurrentPoiCategoryCode());

        // The previous screen has already started its results, so a fresh one is opened for the
        // second pick.
        search = AppRun.start(open());
        PoiResultTest.pick(search, R.id.category_listview1, search.getString(R.string.coupon_str));
        PoiResultTest.pick(search, R.id.category_listview2, "Shopping");
        results = AppRun.nextStarted(1000);
        // A coupon pick marks the results intent with the iscoupon flag, and the current category
        // becomes 02 for Shopping.
        assertEquals(true, results.getBooleanExtra("extra.poi.search.categroy.iscoupon", false));
        assertEquals("02", CategoryManager.getInstance().getCurrentPoiCategoryCode());
    }

    @Test
    public void theSearchBoxOpensQuickSearchAndTheScanButtonTheScanner() {
        PoiResultTest.home();
        Activity search = AppRun.start(open());
        search.findViewById(R.id.search_box).performClick();
        assertEquals(ActivityNames.QUICK_SEARCH, AppRun.nextStarted(1000).getComponent().getClassName());
        search.findViewById(R.id.button_barcode_layout).performClick();
        // Each button starts its screen by the class name given in ActivityNames.
        assertEquals(ActivityNames.BARCODE, AppRun.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void theCategoryScreenListsTheSubcategoriesOrTheCouponCategories() {
        PoiResultTest.home();
        // A current category makes the screen list its subcategories under the category's name.
        CategoryManager.getInstance().setCurrentPoiCategory(CategoryManager.getInstance().findPoiCategoryByCode("01"));
        Activity categories = AppRun.start(openCategories());
        assertEquals("Food", ((TextView) categories.findViewById(R.id.text_categroy)).getText().toString());
        ListView list = (ListView) categories.findViewById(R.id.categroy_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((PoiCategory) list.getAdapter().getItem(i)).getName());
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Chinese", "Western", "Cafe")));
        int cafe = names.indexOf("Cafe");
        // Clicks the Cafe row by its position, which also serves as its id.
        list.performItemClick(null, cafe, cafe);
        Intent results = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.SEARCH_POI_RESULT, results.getComponent().getClassName());
        // The clicked subcategory becomes the current one: 0103 for Cafe.
        assertEquals("0103", CategoryManager.getInstance().getCurrentPoiCategoryCode());

        // With no category the screen lists the coupon categories.
        CategoryManager.getInstance().setCurrentPoiCategory(null);
        categories = AppRun.start(openCategories());
        assertEquals(categories.getString(R.string.coupon_str),
                ((TextView) categories.findViewById(R.id.text_categroy)).getText().toString());
        // The list holds exactly the coupon categories.
        assertEquals(CategoryManager.getInstance().getCouponCategory().size(),
                ((ListView) categories.findViewById(R.id.categroy_list)).getAdapter().getCount());
    }

    @Test
    public void theUseOfEachCategoryIsKeptWhenTheCountsAreStoredTwice() {
        PoiResultTest.home();
        CategoryManager manager = CategoryManager.getInstance();
        // Each pass reopens the category screen under 01, clicks one subcategory once and stores
        // the counts, so the second store must not lose the first pick.
        for (String name : new String[] {"Cafe", "Western"}) {
            manager.setCurrentPoiCategory(manager.findPoiCategoryByCode("01"));
            ListView list = (ListView) AppRun.start(openCategories()).findViewById(R.id.categroy_list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(((PoiCategory) list.getAdapter().getItem(i)).getName())) {
                    list.performItemClick(null, i, i);
                }
            }
            // as the app does each time it cleans up in the background
            manager.storePoiCategoryIndex();
        }
        // After a reload, each picked subcategory has a count of 1: Cafe is 0103 and Western is
        // 0102.
        manager.loadPoiCategoryIndex();
        assertEquals(1, manager.findPoiCategoryByCode("0103").getInterestedIndex());
        assertEquals(1, manager.findPoiCategoryByCode("0102").getInterestedIndex());
    }

    /** What AFU.startSearchCategroy sends. */
    private static Intent openCategories() {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), ActivityNames.SEARCH_CATEGROY);
        return intent;
    }

    /** What AFU.startSearch sends. */
    private static Intent open() {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), ActivityNames.SEARCH);
        return intent;
    }
}
