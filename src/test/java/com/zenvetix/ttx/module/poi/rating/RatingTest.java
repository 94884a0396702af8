/*
 * Tests the rating screen. From place 1004's detail, the rating button starts it with the default
 * aspects; stars and a cost are filled in and sent, then the server's stored rating and the
 * detail's average cost are read back. A second test opens the screen directly, with an option
 * extra that lists the aspects to show and whether a cost field appears. It checks that an empty
 * form, or a cost of 0 or 12.5, is refused and nothing reaches the server. held reads a place's
 * ratings while holding the store's monitor.
 */
package com.zenvetix.ttx.module.poi.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.ShadowLegacyToast;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.poi.detail.PoiDetailTest;
import com.zenvetix.ttx.module.poi.result.PoiResultTest;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rating a place from its detail, and the rating form's rules. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @After
    public void release() {
        PoiDetailTest.releaseDetails();
    }

    @Test
    public void aRatingFromTheDetailReachesTheServerAndChangesThePlacesAverageCost() {
        PoiResultTest.home();
        Activity detail = PoiDetailTest.await(AppRun.start(PoiDetailTest.byId(1004)));
        detail.findViewById(R.id.rating_button).performClick();
        Intent open = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.POI_RATING, open.getComponent().getClassName());
        Activity rating = AppRun.start(open);

        // The place gives no options of its own: taste, environment, service and the cost.
        assertEquals("Taste", label(rating, R.id.rating_layout1));
        assertEquals("Environment", label(rating, R.id.rating_layout2));
        assertEquals("Service", label(rating, R.id.rating_layout3));
        assertEquals(View.VISIBLE, rating.findViewById(R.id.poi_rating_consume).getVisibility());
        // Stars are sent doubled: 4 becomes 8.0 and 3.5 becomes 7.0, while Service is left
        // untouched and goes as 0.0.
        stars(rating, R.id.rating_layout1, 4);
        stars(rating, R.id.rating_layout2, 3.5f);
        ((EditText) rating.findViewById(R.id.consume)).setText("280");
        rating.findViewById(R.id.title_button).performClick();
        // The screen finishes as soon as it sends; the toast awaited below confirms the server's
        // answer.
        assertTrue(rating.isFinishing());

        String sent = rating.getString(R.string.poi_rating_send_success);
        AppRun.waitFor(() -> ShadowLegacyToast.latestTexts().contains(sent));
        List<Map<String, Object>> held = held(1004);
        // The first rating held for 1004 keys its values by aspect label, with averageCost kept as
        // the typed string.
        Map<?, ?> values = (Map<?, ?>) held.get(0).get("values");
        assertEquals(8.0, ((Number) values.get("Taste")).doubleValue(), 0);
        assertEquals(7.0, ((Number) values.get("Environment")).doubleValue(), 0);
        assertEquals(0.0, ((Number) values.get("Service")).doubleValue(), 0);
        assertEquals("280", values.get("averageCost"));
        assertTrue(ShadowLegacyToast.latestTexts().contains(sent));

        // A fresh detail reloads the place and now shows the 280 just sent as its average cost.
        detail = PoiDetailTest.await(AppRun.start(PoiDetailTest.byId(1004)));
        assertEquals("Average cost: CNY 280", ((TextView) detail.findViewById(R.id.poi_avg)).getText().toString());
    }

    @Test
    public void anEmptyFormOrABadCostIsRefusedAndNothingIsSent() {
        PoiResultTest.home();
        Intent open = new Intent();
        open.setClassName(org.robolectric.RuntimeEnvironment.getApplication(), ActivityNames.POI_RATING);
        open.putExtra("extra.detail.poi.pid", 1005L);
        // Aspects are listed separated by spaces; with no averageCost the cost field is hidden,
        // and with two aspects the third slot is hidden too.
        open.putExtra("extra.poi.rating.option", "Taste Service");
        Activity rating = AppRun.start(open);
        // Options of the place's own: two aspects and no cost field.
        assertEquals(View.GONE, rating.findViewById(R.id.poi_rating_consume).getVisibility());
        assertEquals(View.GONE, rating.findViewById(R.id.rating_layout3).getVisibility());

        // With averageCost the cost field shows; sending with no stars set is refused with
        // poi_rating_no_rate, and the screen stays open.
        open.putExtra("extra.poi.rating.option", "Taste averageCost");
        rating = AppRun.start(open);
        rating.findViewById(R.id.title_button).performClick();
        AppRun.idle();
        assertFalse(rating.isFinishing());
        assertTrue(ShadowLegacyToast.latestTexts().contains(rating.getString(R.string.poi_rating_no_rate)));

        // A zero and a fractional cost are each refused with poi_rating_error_consume, and the
        // screen stays open.
        for (String cost : new String[] {"0", "12.5"}) {
            ((EditText) rating.findViewById(R.id.consume)).setText(cost);
            rating.findViewById(R.id.title_button).performClick();
            AppRun.idle();
            assertFalse(cost, rating.isFinishing());
            assertTrue(ShadowLegacyToast.latestTexts().contains(rating.getString(R.string.poi_rating_error_consume)));
        }
        // A 500 wait gives any request time to arrive before checking that 1005 has no rating
        // held.
        AppRun.nextStarted(500);
        assertTrue(held(1005).isEmpty());
    }

    private static List<Map<String, Object>> held(long poiId) {
        synchronized (AppRun.server().getStore()) {
            return AppRun.server().getStore().ratingsOf(poiId);
        }
    }

    private static String label(Activity rating, int slot) {
        // Each rating slot holds its own label and ratingbar, so both are found through the slot's
        // view.
        return ((TextView) rating.findViewById(slot).findViewById(R.id.label)).getText().toString();
    }

    private static void stars(Activity rating, int slot, float stars) {
        ((RatingBar) rating.findViewById(slot).findViewById(R.id.ratingbar)).setRating(stars);
    }
}
