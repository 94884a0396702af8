package com.zenvetix.ttx.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.util.ContextManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A web page opened by a link: a URL that asks for the sign-in token gets the user's. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void aLinkAskingForTheTokenOpensThePageAsTheSignedInUser() throws IOException {
        AppRun.toHome();
        String page = AppRun.server().getBaseUrl() + "/web/account?ssoToken=";
        // The page URL is encoded into the link's url parameter so that its own ? and = do not
        // split the outer query.
        Activity web = followLink("ttx://app/newWebPage?url=" + Uri.encode(page) + "&title=Account");
        assertEquals("Account", ((TextView) web.findViewById(R.id.common_title_name_id)).getText().toString());

        String loaded = loadedUrl(web);
        String token = ContextManager.getInstance().getSsoToken();
        // The check uses startsWith, not equals, so other parameters may follow the token; on
        // failure the loaded URL is shown as the message.
        assertTrue(loaded, loaded.startsWith(page + Uri.encode(token)));
        // fetch makes a real HTTP request, so this passes only if the server recognises the
        // appended token as this user's.
        assertTrue(fetch(loaded).contains("Signed in as user " + ContextManager.getInstance().getCurrentUserId()));

        web.findViewById(R.id.close).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void otherUrlsOpenAsTheyAreAndAppLinksLeaveThePage() throws InterruptedException {
        AppRun.toHome();
        String page = AppRun.server().getBaseUrl() + "/web/news";
        Activity web = AppRun.start(new Intent().setClassName(org.robolectric.RuntimeEnvironment.getApplication(), ActivityNames.WEBVIEW)
                .putExtra("url", page));
        assertEquals(page, loadedUrl(web));

        WebView webView = (WebView) web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Calling shouldOverrideUrlLoading directly stands for the page navigating; a tel: URL
        // must produce a dial intent instead of loading.
        client.shouldOverrideUrlLoading(webView, "tel:01065000001");
        Intent dial = AppRun.nextStarted(1000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        client.shouldOverrideUrlLoading(webView, "ttx://app/feedback");
        assertEquals(Uri.parse("ttx://app/feedback"), AppRun.nextStarted(1000).getData());
        client.shouldOverrideUrlLoading(webView, page + "/more");
        assertEquals(page + "/more", shadowOf(webView).getLastLoadedUrl());

        // the page's own back button: its script calls the bridge on another thread
        shadowOf(webView).setCanGoBack(true);
        WebViewActivity.JSInvokeClass bridge =
                (WebViewActivity.JSInvokeClass) shadowOf(webView).getJavascriptInterface("AndroidWebView");
        Thread script = new Thread(bridge::back);
        script.start();
        script.join();
        // Right after join, goBack has not run yet because the bridge posts the call to the main
        // looper; AppRun.idle then runs it exactly once.
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        AppRun.idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    private static Activity followLink(String link) {
        // The link handler must finish itself and hand on one intent naming the web page screen,
        // which is then started.
        Activity filter = AppRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertTrue(filter.isFinishing());
        Intent intent = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.WEBVIEW, intent.getComponent().getClassName());
        return AppRun.start(intent);
    }

    /** The URL that the page's web view was told to load (it loads shortly after start). */
    private static String loadedUrl(Activity web) {
        // nextStarted is used here only as a wait of up to 300 ms for the delayed load; any intent
        // it returns is ignored.
        AppRun.nextStarted(300);
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Reads the whole response body as UTF-8 and disconnects in finally, even when opening the
     * stream fails.
     */
    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
