/*
 * Tests the nearby-place selector reached through the implicit poi.selector action, in the two
 * modes that the boolean "extra.coupon.local.poi" chooses. With false it lists places around the
 * device and filters them by keyword. With true it lists the shops of the coupon instance placed
 * in the CouponManager singleton beforehand, and hides the search box. awaitRows waits for a fixed
 * row count so that the ordering checks see the full list. Results are read from the finished
 * activity's result code and intent.
 */
package com.zenvetix.ttx.module.poi.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.poi.result.PoiResultTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Choosing a nearby place (action poi.selector): the places around the device that take
 * moments, nearest first, and a keyword search; and a coupon's shops.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectorTest {

    @Test
    public void listsThePlacesAroundTheDeviceNearestFirstAndReturnsThePickedOne() {
        PoiResultTest.home();
        Activity selector = AppRun.start(open());
        // The 20 places less the 8 that take no moments (toilet, ATMs, gas station, stops, Wi-Fi, mart).
        ListView list = awaitRows(selector, 12);
        // Distances run from the fixed device position AppRun.BEIJING_LAT/LON to each place.
        // Location.distanceBetween writes them in metres into the first array slot.
        List<Float> distances = new ArrayList<Float>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Poi poi = (Poi) list.getAdapter().getItem(i);
            float[] metres = new float[1];
            Location.distanceBetween(AppRun.BEIJING_LAT, AppRun.BEIJING_LON, poi.getPoiBean().getLat(),
                    poi.getPoiBean().getLon(), metres);
            distances.add(metres[0]);
        }
        for (int i = 1; i < distances.size(); i++) {
            // A distance may exceed the next by at most one metre: 812.4 then 811.9 passes, 813
            // then 811 fails.
            assertTrue(distances.toString(), distances.get(i - 1) <= distances.get(i) + 1);
        }
        Poi first = (Poi) list.getAdapter().getItem(0);

        list.performItemClick(null, 0, 0);
        // Idling after the click lets the selection finish the activity and set its result.
        AppRun.idle();
        assertTrue(selector.isFinishing());
        Intent result = shadowOf(selector).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // The id comes back as a long extra, with 0 as the default if it is missing; the name
        // comes back as a string extra.
        assertEquals(first.getPoiBean().getId(), result.getLongExtra("extra.share.poi.id", 0));
        assertEquals(first.getPoiBean().getName(), result.getStringExtra("extra.common.poiname"));
    }

    @Test
    public void aKeywordNarrowsTheListToThePlacesThatHoldIt() {
        PoiResultTest.home();
        Activity selector = AppRun.start(open());
        // Waiting for the full unfiltered list first means the later count of 1 comes from the
        // filter, not from a load still in progress.
        awaitRows(selector, 12);
        ((EditText) selector.findViewById(R.id.search_box)).setText("coffee");
        ListView list = (ListView) selector.findViewById(R.id.poi_search_result_list);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sanlitun Coffee House", ((Poi) list.getAdapter().getItem(0)).getPoiBean().getName());
    }

    @Test
    public void aCouponsShopsAreListedNearestFirstWithTheirDistanceAndOpenTheirDetail() {
        PoiResultTest.home();
        // The coupon detail sets its coupon as the current one before "check address".
        CouponBean coupon = new CouponBean();
        coupon.setId(3006);
        coupon.setTitle("Mall members 15% off");
        coupon.setPois(new ArrayList<PoiBean>(Arrays.asList(
                shop(1007, "Sanlitun Village Mall", 39.935, 116.455),
                shop(1006, "Wangfujing Department Store", 39.914, 116.411))));
        CouponInstBean inst = new CouponInstBean();
        inst.setCouponJson(coupon);
        // The instance's own place is the first shop, while the screen lists all of the coupon's
        // shops.
        inst.setPoiInfo(coupon.getPois().get(0));
        CouponManager.getInstance().setCurrentCouponInst(inst);

        Intent intent = open();
        // True switches the selector to the coupon's shops, with its own title and no search box.
        intent.putExtra("extra.coupon.local.poi", true);
        Activity selector = AppRun.start(intent);
        assertEquals(selector.getString(R.string.poi_selector_coupon_local_poi_title),
                ((TextView) selector.findViewById(R.id.common_title_name_id)).getText().toString());
        assertEquals(View.GONE, selector.findViewById(R.id.searchbox_container).getVisibility());
        ListView list = (ListView) selector.findViewById(R.id.poi_search_result_list);
        // The shops are already held in the coupon, so a single idle comes before counting instead
        // of a waiting loop.
        AppRun.idle();
        assertEquals(2, list.getAdapter().getCount());
        // The shop added second is expected first, so the list is reordered from the coupon's
        // order rather than shown as given.
        assertEquals("Wangfujing Department Store", ((Poi) list.getAdapter().getItem(0)).getPoiBean().getName());
        // A row built by getView shows the extra layout with a non-empty distance text.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.extra_layout).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.distance)).getText().length() > 0);

        list.performItemClick(row, 0, 0);
        Intent detail = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.SEARCH_POI_DETAIL, detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("extra.detail.poi.bean").contains("Wangfujing Department Store"));
    }

    private static PoiBean shop(long id, String name, double lat, double lon) {
        PoiBean poi = new PoiBean();
        poi.setId(id);
        poi.setName(name);
        poi.setLat(lat);
        poi.setLon(lon);
        return poi;
    }

    /** The implicit intent that AFU.startPoiSelector(activity, false, code) sends. */
    private static Intent open() {
        Intent intent = new Intent("com.fenvovel.ttx.action.poi.selector");
        // Setting the package makes the implicit action resolve inside the app under test.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("extra.coupon.local.poi", false);
        return intent;
    }

    private static ListView awaitRows(Activity selector, int rows) {
        ListView list = (ListView) selector.findViewById(R.id.poi_search_result_list);
        // This waits until there are at least rows items, then asserts exactly rows. The place
        // names go into the failure message.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Poi) list.getAdapter().getItem(i)).getPoiBean().getName());
        }
        assertEquals(names.toString(), rows, list.getAdapter().getCount());
        return list;
    }
}
