/*
 * Checks complaints about a coupon, starting from its detail screen. openComplaintMenu taps the
 * appeal button and returns the reason list from the newest AlertDialog, after asserting that it
 * has three entries. feedback() reads the server Store's feedback list under its lock. Each test
 * records the list's size before acting, so the entry at that index is the one the action added. A
 * listed reason is expected to send COUPON feedback and show a thanks toast. The third reason
 * opens CouponComplaintsActivity, where blank or 141-character text is refused with a toast before
 * valid text is sent and the screen finishes.
 */
package com.zenvetix.ttx.module.coupondetail;

import static com.zenvetix.ttx.module.coupondetail.CouponDetailTest.lastToast;
import static com.zenvetix.ttx.module.coupondetail.CouponDetailTest.openCouponLink;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.Store;

/**
 * Complaining about a coupon: a listed reason is sent at once as COUPON feedback; "other
 * reason" opens CouponComplaintsActivity, which refuses an empty or over-long text.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponComplaintTest {

    @Test
    public void aListedReasonIsSentAsCouponFeedback() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        Activity detail = openCouponLink(3001, 1001);
        // Taking the size first lets get(before) pick out the entry added by this click, whatever
        // earlier tests left.
        int before = feedback().size();
        ListView reasons = openComplaintMenu(detail);
        // Reason 0 is the one whose text is the not-exist complaint, as the content check below
        // shows.
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);

        String thanks = detail.getString(R.string.complaints_coupon_success);
        waitFor(() -> thanks.equals(lastToast()));
        Map<String, Object> sent = feedback().get(before);
        assertEquals("COUPON", sent.get("type"));
        String content = (String) sent.get("content");
        // The content is text holding the couponId and poiId fields and the reason string; passing
        // it as the message shows it when the check fails.
        assertTrue(content, content.contains("\"couponId\":3001") && content.contains("\"poiId\":1001")
                && content.contains(detail.getString(R.string.complaints_coupon_is_not_exist)));
    }

    @Test
    public void anOtherReasonIsWrittenOnTheComplaintScreenAndMustFitItsLimit() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        Activity detail = openCouponLink(3002, 1003);
        ListView reasons = openComplaintMenu(detail);
        // Position 2, the last of the three reasons, opens the complaint screen instead of sending
        // at once.
        reasons.performItemClick(reasons.getChildAt(2), 2, 0);
        Intent complain = AppRun.nextStarted(1000);
        assertEquals(CouponComplaintsActivity.class.getName(), complain.getComponent().getClassName());

        final Activity screen = AppRun.start(complain);
        EditText text = (EditText) screen.findViewById(R.id.record_content_input);
        int before = feedback().size();
        // Three spaces count as empty, so the screen must trim the text before checking it.
        text.setText("   ");
        screen.findViewById(R.id.title_button).performClick();
        // Idling runs the queued work, so the toast exists before lastToast reads it.
        AppRun.idle();
        assertEquals(screen.getString(R.string.complaints_coupon_empty_tips), lastToast());
        // A new char[141] holds 141 '\0' chars, and replace turns them into 141 'x's, which the
        // screen refuses as too long.
        text.setText(new String(new char[141]).replace('\0', 'x'));
        screen.findViewById(R.id.title_button).performClick();
        AppRun.idle();
        assertEquals(screen.getString(R.string.complaints_coupon_tips), lastToast());
        // Neither refused attempt added feedback on the server.
        assertEquals(before, feedback().size());

        text.setText("The shop says the offer ended last week.");
        screen.findViewById(R.id.title_button).performClick();
        // A valid text is sent and then finishes the screen; the entry at index before is that
        // complaint.
        waitFor(screen::isFinishing);
        String content = (String) feedback().get(before).get("content");
        assertTrue(content, content.contains("\"couponId\":3002") && content.contains("ended last week"));
    }

    static ListView openComplaintMenu(Activity detail) {
        detail.findViewById(R.id.appeal_button).performClick();
        // Idling lets the menu dialog show, so getLatestAlertDialog returns this menu and not an
        // older dialog.
        AppRun.idle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView reasons = (ListView) menu.findViewById(R.id.menu_listview);
        assertEquals(3, reasons.getCount());
        return reasons;
    }

    static List<Map<String, Object>> feedback() {
        Store store = AppRun.server().getStore();
        synchronized (store) {
            return store.getFeedback();
        }
    }
}
