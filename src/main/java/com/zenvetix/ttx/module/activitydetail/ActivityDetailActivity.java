/*
 * Detail screen for an inbox message that picks one of three modes from its intent extras. When
 * messageId is 0 it shows a welcome panel. When activityId is 0 it shows inline content taken from
 * the extras. Otherwise it fetches the detail by activityId and fills an optional POI card and the
 * web content. Web content goes through loadContent, which loads a URL or renders HTML, and then
 * setupWebClient hides the loading overlay when the page finishes or fails. The delete button
 * removes the message from one of two stores chosen by type and closes the screen.
 */
package com.zenvetix.ttx.module.activitydetail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.MessageManager;
import com.zenvetix.ttx.module.common.TTXInnerMsgManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.ActivityLoadRequest;
import com.zenvetix.ttx.network.protocal.ActivityLoadResponse;
import com.zenvetix.ttx.util.TTXUriHelper;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.ActivityBean;
import com.fenvovel.ttx.data.protocol.beans.ActivityDetailBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

public class ActivityDetailActivity extends CommonActivity {

    /**
     * activityId and messageId use 0 to mean absent, which is also what Bundle.getLong returns for
     * a missing key; type selects the delete store.
     */
    long activityId;
    int type;
    long messageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ViewUtil.setScreenTitle(this, "");
        // The POI card stays hidden unless the fetched detail carries a POI.
        findViewById(R.id.common_poi_item).setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        type = bundle.getInt("type");
        messageId = bundle.getLong("messageId");
        activityId = bundle.getLong("activityId");

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 15 deletes from the POI inform cache and type 16 from TTXInnerMsgManager;
                // any other type leaves the button without effect and the screen open.
                switch (type) {
                    case 15:
                        MessageManager.getInstance().getPoiInformsCache().delete(messageId, false);
                        finish();
                        break;

                    case 16:
                        TTXInnerMsgManager.getInstance().deleteMessage(messageId);
                        finish();
                        break;

                }

            }
        });

        // With no message id nothing is loaded, so the spinner is hidden and the welcome panel
        // shows the formatted time extra. A formatting or lookup failure is logged and leaves the
        // time view untouched.
        if (messageId == 0) {
            findViewById(R.id.common_screen_loading).setVisibility(View.GONE);
            findViewById(R.id.welcome).setVisibility(View.VISIBLE);
            try {
                long time = bundle.getLong("time");
                String detailTime = TextUtil.getDetailedTimeDesc(this, time);
                TextView timeView = (TextView) findViewById(R.id.time);
                timeView.setText(detailTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            findViewById(R.id.welcome).setVisibility(View.GONE);
            // The content comes straight from the extras here and must be non-null, because
            // loadContent calls startsWith on it.
            if (activityId == 0) {
                String content = bundle.getString("content");
                WebView webview = (WebView) findViewById(R.id.webview);
                loadContent(webview, content);
            } else {
                ActivityLoadRequest request = new ActivityLoadRequest(activityId);
                NetworkTask.execute(request, new IActionListener() {
                    public void actionFinished(HttpRequest request, HttpResponse response) {

                        ActivityLoadResponse activityLoadResponse = new ActivityLoadResponse(response);
                        final ActivityDetailBean detail = activityLoadResponse.getActivityDetail();

                        // View updates are posted through runOnUiThread so they run on the UI
                        // thread, whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // A missing detail, for example from a failed request, closes the
                                // screen and shows the generic network error.
                                if (detail == null) {
                                    finish();
                                    ViewUtil.showNetworkErrorMessage(ActivityDetailActivity.this);

                                } else {
                                    PoiBean poiBean = detail.getPoi();
                                    if (poiBean != null) {
                                        findViewById(R.id.common_poi_item).setVisibility(View.VISIBLE);
                                        ViewUtil.prepareCommonPoiItem(ActivityDetailActivity.this, new Poi(poiBean));
                                    }

                                    detail.getCoupon();
                                    ActivityBean activity = detail.getActivity();

                                    // The web view is filled only when the detail holds an
                                    // activity; its content may be a URL or HTML, as loadContent
                                    // decides.
                                    if (activity != null) {
                                        WebView webView = (WebView) findViewById(R.id.webview);
                                        String html = activity.getContent();
                                        loadContent(webView, html);

                                    }
                                }
                            }
                        });
                    }
                });
            }


        }

    }

    private void loadContent(WebView webView, String content) {
        if (content.startsWith("http://")) {
            webView.loadUrl(TTXUriHelper.addSSOToken(content));
        } else {
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            // With a null base URL, relative links in the markup have no base to resolve against;
            // the encoding setting above matches the UTF-8 charset passed here.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
        setupWebClient(webView);
    }

    /**
     * setup web client
     */
    private void setupWebClient(WebView webview) {
        // Sets the initial scale to 100 percent. Screens at least 480 px wide also get the FAR
        // default zoom, and overview mode fits the page to the view width.
        webview.setInitialScale(100);
        if (getResources().getDisplayMetrics().widthPixels >= 480) {
            webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        // The cache is cleared on every load, so the content is fetched again each time the screen
        // opens.
        webview.clearCache(true);
        // The same loading overlay is hidden when the page finishes and when a load error occurs;
        // an error also shows the generic network message.
        final View screenLoading = findViewById(R.id.common_screen_loading);
        WebViewClient webviewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webview, errorCode, description, failingUrl);
                ViewUtil.showNetworkErrorMessage(ActivityDetailActivity.this);
                screenLoading.setVisibility(View.GONE);
            }

            // onPageStarted and onJsAlert only defer to the default behaviour.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                screenLoading.setVisibility(View.GONE);
            }

        };
        webview.setWebViewClient(webviewClient);

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        };
        webview.setWebChromeClient(chromeClient);
    }

}
