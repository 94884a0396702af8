/*
 * Exercises the hidden Wi-Fi logger screen under Robolectric, opened through
 * ActivityFlowUtil.startWifiScan from home. The screen gets its POI either up front or through the
 * POI selector's result, plus a faked SD card and WifiManager scan list. The first test follows a
 * full scan, checking the on-screen list and the text log found under the external cache
 * directory. The second checks that with Wi-Fi off no scan starts and a toast explains why.
 * place() builds the POI both tests use, and clickButton finds a button by its label text rather
 * than by id.
 */
package com.zenvetix.ttx.module.wifiscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.util.ActivityFlowUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The hidden Wi-Fi logger that QuickSearch's secret keyword opens: a POI is picked first, then
 * a scan shows the access points, strongest first, and appends them to the POI's log file.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiLoggerTest {

    @Test
    public void aScanAtAPickedPlaceIsShownAndLogged() throws IOException {
        Activity home = AppRun.toHome();
        // What QuickSearch does for its secret keyword.
        ActivityFlowUtil.startWifiScan(home, null);
        // The intent the helper started is launched, giving the logger activity.
        Activity logger = AppRun.start(AppRun.nextStarted(1000));

        // No place yet: the POI selector is asked for one.
        Intent select = AppRun.nextStarted(1000);
        assertEquals("com.fenvovel.ttx.action.poi.selector", select.getAction());
        // receiveResult answers the selector as if the user had picked a place; the POI travels as
        // JSON under "extra.common.poi".
        shadowOf(logger).receiveResult(select, Activity.RESULT_OK,
                new Intent().putExtra("extra.common.poi", JsonSerializer.getInstance().toJson(place())));
        // The result must be handled before the title is read.
        AppRun.idle();
        assertEquals("Qianmen Public Toilet", text(logger, R.id.common_title_name_id));

        // The device: an SD card and Wi-Fi on, with two access points in reach.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // The results are given weakest first (-70, then -40). The order checks below can
        // therefore only pass if the screen sorts by signal level rather than keeping the given
        // order.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "00:1a:2b:3c:4d:02", "[WPA2-PSK]", -70, 2412),
                ShadowScanResult.newInstance("Street", "00:1a:2b:3c:4d:01", "[ESS]", -40, 2437))));
        ((EditText) logger.findViewById(R.id.scanTotalTime)).setText("0");
        ((EditText) logger.findViewById(R.id.scanIntervel)).setText("0");
        ((EditText) logger.findViewById(R.id.scanFloor)).setText("2");
        // The scan button is clicked only after storage, Wi-Fi and the three fields are set.
        clickButton(logger, R.string.coupon_use_button_scan);

        // The scan finishes asynchronously, so the test waits until the progress prompt is no
        // longer visible.
        AppRun.waitFor(() -> logger.findViewById(R.id.scan_prompt).getVisibility() != View.VISIBLE);
        AppRun.nextStarted(200);
        assertEquals(View.GONE, logger.findViewById(R.id.scan_prompt).getVisibility());
        String shown = text(logger, R.id.textView);
        // The floor typed into scanFloor must appear in the shown text and, as the ";;2;;" field,
        // in each log line.
        assertTrue(shown, shown.contains("floor:2"));
        // -40 beats -70, so Street must be listed before Cafe.
        assertTrue(shown, shown.indexOf("SSID:Street") < shown.indexOf("SSID:Cafe"));

        // findLog searches depth-first, so the file may sit in any subfolder of ttx/log_wifi; the
        // first .txt file met is used.
        File log = findLog(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "ttx/log_wifi"));
        // The name is built from place(): poi id 1009, tnPoiId 2009, then the POI name, each
        // followed by "_".
        assertTrue(log.getName(), log.getName().startsWith("pid_1009_tnpid_2009_Qianmen Public Toilet_"));
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
            // Blank lines between entries are dropped so that lines pair up by index.
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        // Each batch (the scan read at once, and the one the scan broadcast brings) is appended,
        // strongest first.
        assertTrue(lines.toString(), lines.size() >= 2 && lines.size() % 2 == 0);
        // Lines are read in pairs. Each pair must start with "1009;;2009;;". The Street line must
        // end with the floor field, a false field, level -40, BSSID, capabilities and SSID. Its
        // Cafe partner is checked from the level on.
        for (int i = 0; i < lines.size(); i += 2) {
            assertTrue(lines.get(i), lines.get(i).startsWith("1009;;2009;;"));
            assertTrue(lines.get(i), lines.get(i).endsWith(";;2;;false;;-40;;00:1a:2b:3c:4d:01;;[ESS];;Street"));
            assertTrue(lines.get(i + 1), lines.get(i + 1).endsWith(";;-70;;00:1a:2b:3c:4d:02;;[WPA2-PSK];;Cafe"));
        }
    }

    @Test
    public void withoutWifiNoScanStarts() {
        Activity home = AppRun.toHome();
        Poi place = place();
        ActivityFlowUtil.startWifiScan(home, place);
        Activity logger = AppRun.start(AppRun.nextStarted(1000));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Wi-Fi is turned off after the screen has started, so the refusal must come from a check
        // made at click time.
        wifi.setWifiEnabled(false);
        clickButton(logger, R.string.coupon_use_button_scan);
        AppRun.idle();
        assertEquals(View.GONE, logger.findViewById(R.id.scan_prompt).getVisibility());
        // The refusal is a toast whose text begins with "wifi"; the prompt must never have become
        // visible.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("wifi"));
    }

    /**
     * The ids 1009 and 2009 and the name reappear in the log file's name and lines of the first
     * test.
     */
    private static Poi place() {
        PoiBean bean = new PoiBean();
        bean.setId(1009);
        bean.setTnPoiId(2009);
        bean.setName("Qianmen Public Toilet");
        return new Poi(bean);
    }

    private static File findLog(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Directories are searched before later siblings. listFiles gives no fixed order,
                // so with several .txt files any of them may be returned.
                File found = child.isDirectory() ? findLog(child) : child.getName().endsWith(".txt") ? child : null;
                if (found != null) {
                    return found;
                }
            }
        }
        // null is returned when dir is missing or holds no .txt file at any depth.
        return null;
    }

    private static void clickButton(Activity activity, int label) {
        String text = activity.getString(label);
        // getTouchables lists every touchable view in the window. Buttons are TextViews, so the
        // first one whose text equals the label is clicked.
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        // Reached only when no touchable view carries the label.
        throw new AssertionError("no button " + text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
