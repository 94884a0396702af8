/*
 * Starts the first-run flow from a bare activity with two layouts as its pages, captures the
 * intent the flow fires, and opens the hint screen from that intent. It checks that a two-page
 * pager picks the two-dot indicator. It also checks that, of the two pages, only the last one
 * finishes the screen when tapped.
 */
package com.zenvetix.ttx.module.firstrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.util.ActivityFlowUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-run hints: pages of hints over a screen, closed by a tap on the last page. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunHintsTest {

    @Test
    public void hintPagesShowWithAnIndicatorAndTheLastPageCloses() {
        // A plain Activity is enough as the starting point, because it only has to fire the
        // intent.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Two layouts give two pages, and their root view types are what page() tells them apart
        // by.
        ActivityFlowUtil.startFirstRunFlow(screen, new int[] {R.layout.common_screen_loading, R.layout.list_position});
        Intent intent = AppRun.nextStarted(1000);
        assertEquals("com.fenvovel.ttx.action.goto.firstrun", intent.getAction());

        Activity hints = AppRun.start(intent);
        ViewPager pager = (ViewPager) hints.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, hints.findViewById(R.id.slide_indicator_container_2).getVisibility());
        // The indicator container follows the page count: with 2 pages container_2 shows and
        // container_3 stays gone.
        assertEquals(View.GONE, hints.findViewById(R.id.slide_indicator_container_3).getVisibility());

        // Moves to the last page and runs pending main-thread work, so both pages are attached as
        // pager children before they are searched.
        pager.setCurrentItem(1);
        AppRun.idle();
        page(pager, LinearLayout.class).performClick();
        // A tap on the first page must leave the screen open.
        assertFalse(hints.isFinishing());
        page(pager, TextView.class).performClick();
        assertTrue(hints.isFinishing());
    }

    /** The page whose root is of the given class: the first page's is a LinearLayout, the last's a TextView. */
    private static View page(ViewPager pager, Class<? extends View> root) {
        // Only attached children are scanned, so a page the pager has not yet created is reported
        // as missing.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (root.isInstance(pager.getChildAt(i))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page of " + root.getSimpleName());
    }
}
