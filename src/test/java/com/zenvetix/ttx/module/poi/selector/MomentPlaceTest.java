/*
 * Tests the moment editor's place picker, TTXPoiSelectorActivity. It is started by an explicit
 * intent that carries the tagged place as JSON under "poi_select", or no extra at all. The tests
 * read its adapter, whose items are PoiBean here, check which row is marked, and filter the list
 * by typing. They decode the picked place from the finished activity's result intent with the same
 * JsonSerializer.
 */
package com.zenvetix.ttx.module.poi.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.poi.result.PoiResultTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tagging a place on a moment (TTXPoiSelectorActivity): pick one, search, or remove it. */
@RunWith(RobolectricTestRunner.class)
public class MomentPlaceTest {

    @Test
    public void thePlacesAroundAreOfferedTheTaggedOneMarkedAndAPickIsReturned() {
        PoiResultTest.home();
        PoiBean tagged = new PoiBean();
        tagged.setId(1001);
        tagged.setName("Qianmen Roast Duck");
        Activity selector = AppRun.start(open(new Poi(tagged)));
        ListView list = awaitRows(selector);
        // Twenty places are offered around the device; the loop then finds the row of the tagged
        // id 1001.
        assertEquals(20, list.getAdapter().getCount());
        int duck = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PoiBean) list.getAdapter().getItem(i)).getId() == 1001) {
                duck = i;
            }
        }
        // getView builds a fresh row for the position, and only the tagged row shows select_view.
        // The second check takes row 1 when the duck is row 0, so it always looks at a different
        // place.
        assertEquals(View.VISIBLE, list.getAdapter().getView(duck, null, list).findViewById(R.id.select_view).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(duck == 0 ? 1 : 0, null, list)
                .findViewById(R.id.select_view).getVisibility());

        ((EditText) selector.findViewById(R.id.search_keyword)).setText("noodle");
        AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Zhongguancun Noodle Bar", ((PoiBean) list.getAdapter().getItem(0)).getName());
        // Picking a row finishes the screen at once and returns the place as JSON under
        // "extra.common.poi".
        list.performItemClick(null, 0, 0);
        assertTrue(selector.isFinishing());
        Poi picked = JsonSerializer.getInstance().fromJsonString(
                shadowOf(selector).getResultIntent().getStringExtra("extra.common.poi"), Poi.class);
        assertEquals(1005, picked.getPoiBean().getId());
    }

    @Test
    public void theTaggedPlaceCanBeRemovedButThereIsNothingToRemoveWithoutOne() {
        PoiResultTest.home();
        Activity selector = AppRun.start(open(null));
        // With nothing tagged, the title button that removes the tag is disabled.
        assertFalse(selector.findViewById(R.id.title_button).isEnabled());

        PoiBean tagged = new PoiBean();
        tagged.setId(1003);
        selector = AppRun.start(open(new Poi(tagged)));
        // Removing finishes with RESULT_OK but no result intent, unlike a pick, which returns the
        // place.
        selector.findViewById(R.id.title_button).performClick();
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        assertEquals(null, shadowOf(selector).getResultIntent());
    }

    /** What AFU.startPoiSelector(activity, poi, code) sends from the moment editor. */
    private static Intent open(Poi tagged) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TTXPoiSelectorActivity.class);
        // The extra is left out entirely when nothing is tagged.
        if (tagged != null) {
            intent.putExtra("poi_select", JsonSerializer.getInstance().toJson(tagged));
        }
        return intent;
    }

    private static ListView awaitRows(Activity selector) {
        ListView list = (ListView) selector.findViewById(R.id.listview);
        AppRun.waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }
}
