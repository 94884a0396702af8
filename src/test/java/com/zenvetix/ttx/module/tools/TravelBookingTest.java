package com.zenvetix.ttx.module.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Travel booking: the portal's page opens in the web view, which runs the portal's script. */
@RunWith(RobolectricTestRunner.class)
public class TravelBookingTest {

    @Test
    public void travelOpensThePortalsBookingPageAndRunsItsScript() {
        Activity home = AppRun.toHome();
        NearbyToolsTest.clickOnText(home, home.getString(R.string.home_travel));
        Intent booking = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.BOOKING_TICKET, booking.getComponent().getClassName());

        Activity loading = AppRun.start(booking);
        // started is used here instead of nextStarted, because timers running from the home screen
        // can start other screens first.
        Intent page = started(ActivityNames.WEBVIEW);
        assertTrue(loading.isFinishing());
        assertEquals(ActivityNames.WEBVIEW, page.getComponent().getClassName());
        String url = AppRun.server().getBaseUrl() + "/web/booking";
        assertEquals(url, page.getStringExtra("url"));
        assertTrue(page.getBooleanExtra("isTravel", false));

        Activity web = AppRun.start(page);
        WebView webView = (WebView) web.findViewById(R.id.webview);
        // The returned start is discarded; the call serves only as a bounded 300 ms wait before
        // the loaded URL is read.
        AppRun.nextStarted(300);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // When the page has loaded, the portal's script runs; the cover stays until the script
        // tells the app that the page is ready, with its title.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // onPageFinished is called by hand because Robolectric's WebView loads nothing and never
        // calls its client.
        client.onPageFinished(webView, url);
        assertEquals("javascript:" + page.getStringExtra("javascript"), shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.common_screen_loading).getVisibility());
        client.shouldOverrideUrlLoading(webView, "ttx://app/showWebpage?title=Trains");
        assertEquals(View.GONE, web.findViewById(R.id.common_screen_loading).getVisibility());
        assertEquals("Trains", ((TextView) web.findViewById(R.id.common_title_name_id)).getText().toString());

        client.shouldOverrideUrlLoading(webView, "ttx://app/closeWebView");
        assertTrue(web.isFinishing());
    }

    /**
     * The next start of the screen, passing over others that the app's timers may start meanwhile
     * (the hourly update check).
     */
    private static Intent started(String screen) {
        // One 20 s deadline covers all reads: each nextStarted waits only for the time left, so
        // passing over several other starts cannot stretch the total wait. Starts with no
        // component are skipped too.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Intent next = AppRun.nextStarted(end - System.currentTimeMillis());
            if (next != null && next.getComponent() != null && screen.equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(screen + " not started");
    }
}
