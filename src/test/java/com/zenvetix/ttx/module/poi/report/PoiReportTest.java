/*
 * Sends place reports from the detail. openFor opens a detail, taps its report entry and starts
 * the report screen; the tests then fill in the form or leave it empty and tap the title button.
 * awaitFeedback waits for the screen to finish and returns the content of the last POI feedback
 * the server holds, which is checked as JSON text fragments. The report screen words opening hours
 * with parts of the day, and ticking the closed box hides the name and address rows so that
 * nothing else is needed.
 */
package com.zenvetix.ttx.module.poi.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** Reporting a place's wrong details, or that it closed, from its detail. */
@RunWith(RobolectricTestRunner.class)
public class PoiReportTest {

    @After
    public void release() {
        PoiDetailTest.releaseDetails();
    }

    @Test
    public void aCorrectionFromTheDetailIsSentAsPoiFeedback() {
        PoiResultTest.home();
        Activity report = openFor(1001);
        assertEquals("Qianmen Roast Duck", ((TextView) report.findViewById(R.id.poi_icon_textview)).getText().toString());
        assertEquals("010-65000001", PoiDetailTest.text(report.findViewById(R.id.phone_layout), R.id.textview));
        // The detail's 11:00-21:00 is worded here by part of the day, so 21:00 reads as evening
        // 9:00.
        assertEquals("morning 11:00-evening 9:00", PoiDetailTest.text(report.findViewById(R.id.time_layout), R.id.textview));

        ((EditText) report.findViewById(R.id.phone_edit)).setText("010-65009999");
        report.findViewById(R.id.district_layout).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView districts = (ListView) menu.findViewById(R.id.menu_listview);
        // Row 1 of the district menu is Dongcheng, as the next check confirms.
        districts.performItemClick(districts.getAdapter().getView(1, null, districts), 1, 1);
        assertEquals("Dongcheng", PoiDetailTest.text(report.findViewById(R.id.district_layout), R.id.textview));
        // Times are picked as 24-hour values and appear in the content as AM 08:30 and PM 09:15.
        pickTime(report, R.id.open_time_layout, 8, 30);
        pickTime(report, R.id.close_time_layout, 21, 15);
        report.findViewById(R.id.title_button).performClick();

        String content = awaitFeedback(report);
        assertTrue(content, content.contains("\"id\":1001"));
        assertTrue(content, content.contains("\"tel\":\"010-65009999\""));
        assertTrue(content, content.contains("\"district\":\"Dongcheng\""));
        // close is false because the closed box was left unticked.
        assertTrue(content, content.contains("\"close\":false"));
        assertTrue(content, content.contains("\"startTime\":\"AM 08:30\""));
        assertTrue(content, content.contains("\"endTime\":\"PM 09:15\""));
        assertTrue(ShadowLegacyToast.latestTexts().contains(report.getString(R.string.poi_report_send_success)));
    }

    @Test
    public void anEmptyReportIsRefusedAndAClosedPlaceNeedsNothingElse() {
        PoiResultTest.home();
        // a place open round the clock closes at the evening's 12:00, not at noon
        assertEquals("daybreak 0:00-evening 12:00",
                PoiDetailTest.text(openFor(1105).findViewById(R.id.time_layout), R.id.textview));
        // Place 1003, with no field changed, is refused with poi_report_input_info, and the screen
        // stays open.
        Activity report = openFor(1003);
        report.findViewById(R.id.title_button).performClick();
        AppRun.idle();
        assertFalse(report.isFinishing());
        assertTrue(ShadowLegacyToast.latestTexts().contains(report.getString(R.string.poi_report_input_info)));

        ((CheckBox) report.findViewById(R.id.checkbox)).setChecked(true);
        // With closed ticked, the name and address rows hide, and the content then has no name
        // key.
        assertEquals(View.GONE, report.findViewById(R.id.report_name_layout).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.report_address_layout).getVisibility());
        report.findViewById(R.id.title_button).performClick();
        String content = awaitFeedback(report);
        assertTrue(content, content.contains("\"id\":1003"));
        assertTrue(content, content.contains("\"close\":true"));
        assertFalse(content, content.contains("\"name\""));
    }

    private static void pickTime(Activity report, int rowId, int hour, int minute) {
        // The row's click opens a TimePickerDialog as the latest dialog; updateTime followed by
        // the positive button sets the row.
        report.findViewById(rowId).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Activity openFor(long poiId) {
        // Opened through await, so the detail sits in OPENED and is released after the test.
        Activity detail = PoiDetailTest.await(AppRun.start(PoiDetailTest.byId(poiId)));
        detail.findViewById(R.id.poi_report).performClick();
        Intent open = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.POI_REPORT, open.getComponent().getClassName());
        return AppRun.start(open);
    }

    /** Waits for the report screen to close on the server's answer; the last POI feedback held. */
    private static String awaitFeedback(Activity report) {
        // The assertion below fails if 20 s pass before the screen finishes.
        AppRun.waitFor(report::isFinishing);
        assertTrue(report.isFinishing());
        synchronized (AppRun.server().getStore()) {
            List<Map<String, Object>> held = AppRun.server().getStore().feedbackOf("POI");
            // The newest feedback is last in the list; this throws if none is held, and valueOf
            // turns a missing content into the text null.
            return String.valueOf(held.get(held.size() - 1).get("content"));
        }
    }
}
