/*
 * Tests the tools grid opened from home and the screens its cells start: tool lists of places, the
 * ATM list with its bank panel, and the bank picker. Lists are read by laying the window out at
 * 480 by 800 and walking the child rows for names and for visible section titles. AppRunTexts
 * collects or finds texts in a view tree. clickOnText, which FeedbackFormsTest also uses, taps a
 * shown view by its label. A tool list is read only after waitForRows sees it fill or its
 * no-result view show.
 */
package com.zenvetix.ttx.module.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tools grid, the nearby tool lists and the bank picker, nearby ATMs by bank. */
@RunWith(RobolectricTestRunner.class)
public class NearbyToolsTest {

    @Test
    public void theToolsGridOpensEachTool() {
        Activity tools = openTools();
        assertEquals(tools.getString(R.string.home_quick_search), text(tools, R.id.common_title_name_id));

        // LinkedHashMap keeps insertion order, so the cells are clicked in this order; each maps
        // to the type extra its intent must carry.
        Map<Integer, String> cells = new LinkedHashMap<Integer, String>();
        cells.put(R.id.tool_icon_toilet, "toilet");
        cells.put(R.id.tool_icon_bus, "arroundMasstransit");
        cells.put(R.id.tool_icon_expressshop, "arroundExpressShop");
        cells.put(R.id.tool_icon_wifi, "arroundWifi");
        cells.put(R.id.tool_icon_gasstation, "arroundGasStation");
        cells.put(R.id.tool_icon_pharmacy, "arroundPharmacy");
        for (Map.Entry<Integer, String> cell : cells.entrySet()) {
            tools.findViewById(cell.getKey()).performClick();
            // Each click's intent is taken before the next click, so every cell is matched to its
            // own intent.
            Intent started = AppRun.nextStarted(1000);
            assertEquals(ActivityNames.TOOLS_POI, started.getComponent().getClassName());
            assertEquals(cell.getValue(), started.getStringExtra("type"));
        }
        // The ATM and wish cells start their own activities, not the shared tool list.
        tools.findViewById(R.id.tool_icon_atm).performClick();
        assertEquals(TTXNearbyATMActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
        tools.findViewById(R.id.tell_me_you_want).performClick();
        assertEquals(CollectUserNeedsActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void aToolListsItsPlacesNearestFirstAndGroupsTransitAndPharmacies() {
        Activity tools = openTools();
        Activity toilets = openTool(tools, R.id.tool_icon_toilet);
        assertEquals("Toilets", text(toilets, R.id.common_title_name_id));
        assertEquals(List.of("Qianmen Public Toilet"), rowNames(toilets));

        ListView list = (ListView) toilets.findViewById(R.id.listview);
        // A tapped row starts an ACTION_VIEW intent whose data string carries the place's position
        // and name; it is also the failure message.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent map = AppRun.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().contains("39.897,116.3975(Qianmen Public Toilet)"));

        // Metro stations come before bus stops, each group under its title.
        Activity transit = openTool(tools, R.id.tool_icon_bus);
        assertEquals(List.of("Tiananmen East Station", "Qianmen Bus Stop"), rowNames(transit));
        // Each group's title shows on its first row, so two groups give two titles.
        assertEquals(List.of("Subway stations", "Bus stops"), sectionTitles(transit));
        assertTrue(AppRun.visibleTexts(transit).contains("Metro Line 1"));

        // Insurance pharmacies come first, though the other one is nearer.
        Activity pharmacies = openTool(tools, R.id.tool_icon_pharmacy);
        assertEquals(List.of("Qianmen Pharmacy (insurance)", "Xidan Pharmacy"), rowNames(pharmacies));
        assertEquals(List.of("Insurance pharmacies", "Other pharmacies"), sectionTitles(pharmacies));

        // No gas station within reach: the no-result view instead of the list.
        Activity gas = openTool(tools, R.id.tool_icon_gasstation);
        // With no result, the no-result layout shows and the list is hidden.
        assertEquals(View.VISIBLE, gas.findViewById(R.id.no_result_layout).getVisibility());
        assertEquals(View.GONE, gas.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void theAtmListOfToolsKeepsTheBanksPickedInTheBankList() {
        Activity tools = openTools();
        // The tool list is started directly with type atm, the variant whose bank filter comes
        // from the bank picker.
        Intent intent = new Intent().setClassName(tools, ActivityNames.TOOLS_POI).putExtra("type", "atm");
        Activity atms = AppRun.start(intent);
        waitForRows(atms);
        assertEquals(List.of("Qianmen Construction Bank ATM", "Wangfujing Bank ATM"), rowNames(atms));
        assertEquals("Banks: All banks", text(atms, R.id.choosed_bank_name));

        atms.findViewById(R.id.atm_choose_btn).performClick();
        Intent pick = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.BANK, pick.getComponent().getClassName());
        Activity banks = AppRun.start(pick);
        ListView bankList = (ListView) banks.findViewById(R.id.bankList);
        // Tapping All banks takes it off, leaving no bank chosen.
        tap(bankList, "All banks");
        // Nothing chosen: back is refused with a hint.
        banks.onBackPressed();
        assertFalse(banks.isFinishing());
        // Once a bank is picked, the back button finishes the picker.
        tap(bankList, "ICBC");
        banks.findViewById(R.id.common_back).performClick();
        assertTrue(banks.isFinishing());
        // Hands the picker's result to the list by hand; the list then narrows to the picked
        // bank's ATM and relabels its prompt.
        shadowOf(atms).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        AppRun.idle();
        assertEquals(List.of("Wangfujing Bank ATM"), rowNames(atms));
        assertEquals("Banks: ICBC", text(atms, R.id.choosed_bank_name));
    }

    @Test
    public void nearbyAtmsPutThePickedBanksFirstAndTheRestUnderTheirTitle() {
        Activity atms = openTool(openTools(), R.id.tool_icon_atm);
        assertEquals("Banks: All banks", text(atms, R.id.bank_select_prompt));
        assertEquals(List.of("Qianmen Construction Bank ATM", "Wangfujing Bank ATM"), rowNames(atms));

        // Open the panel, take "all banks" off and pick ICBC: ICBC's ATM first, the other under
        // "Other banks".
        atms.findViewById(R.id.bank_select_prompt).performClick();
        // Tapping the prompt opens the bank panel.
        assertEquals(View.VISIBLE, atms.findViewById(R.id.bank_select_pannel).getVisibility());
        GridView grid = (GridView) atms.findViewById(R.id.gridview);
        tap(grid, "All banks");
        // With All banks taken off and nothing else picked, the prompt says no bank is chosen.
        assertEquals("No bank chosen", text(atms, R.id.bank_select_prompt));
        tap(grid, "ICBC");
        assertEquals("Banks: ICBC", text(atms, R.id.bank_select_prompt));
        // Confirms the panel by its OK label, which closes it and reorders the list.
        clickOnText(atms, atms.getString(R.string.ok));
        AppRun.idle();
        assertEquals(View.GONE, atms.findViewById(R.id.bank_select_pannel).getVisibility());
        assertEquals(List.of("Wangfujing Bank ATM", "Qianmen Construction Bank ATM"), rowNames(atms));
        assertEquals(List.of("Other banks"), sectionTitles(atms));
        // The confirmed choice is kept for the next start.
        assertEquals("[\"999984\"]", SharePreferenceUtil.getString(atms.getApplicationContext(), "bankIds"));

        // A change left by the mask is undone.
        atms.findViewById(R.id.bank_select_prompt).performClick();
        tap(grid, "Bank of China");
        // Tapping the mask closes the panel and restores the last confirmed choice.
        atms.findViewById(R.id.bank_select_mask_view).performClick();
        AppRun.idle();
        assertEquals("Banks: ICBC", text(atms, R.id.bank_select_prompt));
    }

    @Test
    public void nearbyAtmsOfOtherBanksStayWhenNoPickedBankHasOne() {
        Activity atms = openTool(openTools(), R.id.tool_icon_atm);
        atms.findViewById(R.id.bank_select_prompt).performClick();
        GridView grid = (GridView) atms.findViewById(R.id.gridview);
        tap(grid, "All banks");
        tap(grid, "Bank of China");
        clickOnText(atms, atms.getString(R.string.ok));
        AppRun.idle();
        // A picked bank with no ATM does not bring up the no-result view; every ATM stays listed,
        // under Other banks.
        assertEquals(View.GONE, atms.findViewById(R.id.no_result_layout).getVisibility());
        assertEquals(List.of("Qianmen Construction Bank ATM", "Wangfujing Bank ATM"), rowNames(atms));
        assertEquals(List.of("Other banks"), sectionTitles(atms));
    }

    private static Activity openTools() {
        Activity home = AppRun.toHome();
        clickOnText(home, home.getString(R.string.home_quick_search));
        // The quick-search entry on home opens the tools grid; its class is checked before the
        // screen is started.
        Intent intent = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.TOOL, intent.getComponent().getClassName());
        return AppRun.start(intent);
    }

    private static Activity openTool(Activity tools, int cell) {
        tools.findViewById(cell).performClick();
        // Clicks a grid cell, starts the screen it opens and waits until that screen has answered.
        Activity tool = AppRun.start(AppRun.nextStarted(1000));
        waitForRows(tool);
        return tool;
    }

    /** Lets the tool's request come back: its list fills, or its no-result view shows. */
    private static void waitForRows(Activity activity) {
        // Unlike NearbyHotTest's version, this also passes on an empty answer, as long as the
        // no-result view shows.
        ListView list = (ListView) activity.findViewById(R.id.listview);
        if (!AppRun.waitFor(() -> list.getCount() > 0
                || activity.findViewById(R.id.no_result_layout).getVisibility() == View.VISIBLE)) {
            throw new AssertionError("no answer to the tool's request");
        }
        AppRun.idle();
    }

    private static List<String> rowNames(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        layOut(list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every laid-out child is read as a place row and must hold a poi_name view.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.poi_name)).getText().toString());
        }
        return names;
    }

    private static List<String> sectionTitles(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        layOut(list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A section title sits inside a row and is visible only on rows that open a group.
            if (row.findViewById(R.id.section_title).getVisibility() == View.VISIBLE) {
                titles.add(((TextView) row.findViewById(R.id.section_title_text)).getText().toString());
            }
        }
        return titles;
    }

    private static void layOut(View view) {
        View root = view.getRootView();
        // Laid out at exactly 480 by 800 pixels, so only the rows that fit that height become
        // children to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Taps the row or cell of a list or grid that shows the text. */
    private static void tap(android.widget.AbsListView list, String label) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (AppRunTexts.of(child).contains(label)) {
                // Children are counted from the first visible row, so the adapter position is that
                // offset plus i; it is passed as both position and id.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(child, position, position);
                AppRun.idle();
                return;
            }
        }
        throw new AssertionError("nothing shows " + label);
    }

    static void clickOnText(Activity activity, String label) {
        // Package-private so other tests in the package can tap a label; only views that are shown
        // can match.
        View view = AppRunTexts.find(activity.getWindow().getDecorView(), label);
        if (view == null) {
            throw new AssertionError("nothing to tap labelled " + label);
        }
        view.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts inside a view, and the view that shows a text. */
    static final class AppRunTexts {

        /**
         * Collects texts depth-first in view order, including views that are not shown.
         */
        static List<String> of(View view) {
            List<String> texts = new ArrayList<String>();
            collect(view, texts);
            return texts;
        }

        private static void collect(View view, List<String> texts) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), texts);
                }
            }
        }

        static View find(View view, String text) {
            // Unlike of, this matches only shown views, and it returns the first one found
            // depth-first, or null.
            if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
            if (view instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = find(group.getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
