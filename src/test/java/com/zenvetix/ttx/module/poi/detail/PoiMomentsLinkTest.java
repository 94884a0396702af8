/*
 * Opens place 1001's detail and checks its moments block: the count, the rows that have text, and
 * where each link goes. The moment, all-moments and write buttons are clicked in turn, and each
 * started intent is read from the detail's shadow rather than started. The @After hook releases
 * the detail from the message centre through PoiDetailTest.releaseDetails.
 */
package com.zenvetix.ttx.module.poi.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.poi.result.PoiResultTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A place's moments on its detail, and the screens that list them or write one there. */
@RunWith(RobolectricTestRunner.class)
public class PoiMomentsLinkTest {

    @After
    public void release() {
        PoiDetailTest.releaseDetails();
    }

    @Test
    public void theDetailListsThePlacesMomentsAndOpensTheirScreens() {
        PoiResultTest.home();
        Activity detail = PoiDetailTest.await(AppRun.start(PoiDetailTest.byId(1001)));

        assertEquals(View.VISIBLE, detail.findViewById(R.id.poi_moment_layout).getVisibility());
        // The count takes every moment at the place (shares too); the rows show those with text.
        assertTrue(Integer.parseInt(((TextView) detail.findViewById(R.id.moment_count)).getText().toString()) >= 2);
        // Each child of the moment item layout is one moment row.
        ViewGroup items = (ViewGroup) detail.findViewById(R.id.poi_moment_item_layout);
        List<String> contents = new ArrayList<String>();
        for (int i = 0; i < items.getChildCount(); i++) {
            contents.add(((TextView) items.getChildAt(i).findViewById(R.id.moment_content)).getText().toString());
        }
        // Exactly these two rows in this order, while the count above may be higher, since shares
        // are counted but not listed.
        assertEquals(Arrays.asList("Queue at six, worth it.", "Crisp skin, thin pancakes."), contents);

        // Clicking the first row opens it as a text moment, carrying its feed id 50002.
        items.getChildAt(0).findViewById(R.id.moment_layout).performClick();
        // getNextStartedActivity pops the intent, so each click below is matched with the intent
        // it started.
        Intent moment = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.zenvetix.ttx.module.moment.detail.text.TextMomentDetailActivity",
                moment.getComponent().getClassName());
        assertEquals(50002L, moment.getLongExtra("feedId", 0));

        // The place is passed to the list and edit screens as a string extra, so the checks look
        // only for its name inside that string.
        detail.findViewById(R.id.poi_feed_load_all_layout).performClick();
        Intent all = shadowOf(detail).getNextStartedActivity();
        assertTrue(all.getComponent().getClassName(), all.getComponent().getClassName().endsWith(".PoiMomentsActivity"));
        assertTrue(all.getStringExtra("poi").contains("Qianmen Roast Duck"));

        detail.findViewById(R.id.moment_button).performClick();
        Intent write = shadowOf(detail).getNextStartedActivity();
        assertTrue(write.getComponent().getClassName(), write.getComponent().getClassName().endsWith(".MomentEditActivity"));
        assertTrue(write.getStringExtra("anchorPoi").contains("Qianmen Roast Duck"));
    }
}
