/*
 * Shows the user contract in a WebView that loads the configured server's website address plus a
 * fixed docs path, with a loading indicator while it loads. The Agree and Not Agree buttons are
 * made visible either when the chrome client reports at least 90 percent progress or when
 * MyWebViewClient's page-start check finds its error flag set. Both buttons only close the screen.
 * Results from a started activity are passed through to this screen's caller unless they were
 * cancelled.
 */
package com.zenvetix.ttx.module.register.protocol;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.configuration.ConfigurationManager;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.ViewUtil;

public class TTXProtocolActivity extends CommonActivity
{
    /**
     * Filled from the "nickname" extra when the intent carries extras; otherwise it stays null.
     */
    private String nickName;

    private Button notAgreeBtn;

    private Button agreeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.new_ttx_protocol);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            nickName = extras.getString("nickname");
        }

        ViewUtil.setScreenTitle(this, R.string.ttx_user_protocol);

        WebView ttxProtocolView = (WebView) findViewById(R.id.ttx_protocol);
        ttxProtocolView.setWebChromeClient(new WebChromeClient()
        {

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // The threshold is 90 rather than 100, so the buttons appear before the page fully
                // finishes. This callback fires again for each later progress value, such as 95
                // and 100, so dismissLoading and the visibility changes can run several times.
                if (newProgress >= 90)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissLoading();
                            notAgreeBtn.setVisibility(View.VISIBLE);
                            agreeBtn.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

        });
        // The custom client keeps the error flag that the page-start check reads.
        ttxProtocolView.setWebViewClient(new MyWebViewClient());
        String website = ConfigurationManager.getInstance().getServer().getWebsite();
        ttxProtocolView.loadUrl(website + "/docs/user_contract.html");
        // The loading indicator is dismissed by the progress callback or by the timeout branch in
        // MyWebViewClient, whichever runs.
        showLoading();

        notAgreeBtn = (Button) findViewById(R.id.not_agree);
        agreeBtn = (Button) findViewById(R.id.agree);

        notAgreeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        agreeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result other than RESULT_CANCELED, such as RESULT_OK or a custom code, is forwarded
        // with its data and the screen closes. A cancelled result leaves this screen open.
        if (resultCode != RESULT_CANCELED)
        {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Connects page errors to the page-start check through one flag that is shared by the WebView
     * callbacks and a background thread.
     */
    public class MyWebViewClient extends WebViewClient
    {

        /**
         * Set to true by onReceivedError and back to false by onPageFinished. It is read on a
         * separate thread started by onPageStarted.
         */
        boolean timeout = false;

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            timeout = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // The thread reads the flag once, when a page starts loading. It reacts only if an
            // error was recorded and no onPageFinished has cleared the flag since. In that case it
            // shows the "time out!" toast and reveals the buttons on the UI thread.
            Thread thread = new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    if (timeout)
                    {
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                dismissLoading();
                                Toast.makeText(TTXProtocolActivity.this, "time out!",
                                        Toast.LENGTH_SHORT)
                                        .show();
                                notAgreeBtn.setVisibility(View.VISIBLE);
                                agreeBtn.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
            thread.start();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Resetting the flag here means an error affects only page starts that come before the
            // next finished load.
            timeout = false;
        }

    }

}
