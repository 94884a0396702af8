/*
 * Asks the server for a portal URL and JavaScript as soon as it opens. On success it passes them
 * to the web view activity, with isTravel set, and closes itself. On failure it shows a network
 * error and still finishes, so the screen is only a waiting step. isCancelled, set by the title
 * back button or the back key, makes the callback ignore a reply that arrives after the user has
 * left.
 */
package com.zenvetix.ttx.module.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.SystemPortalRequest;
import com.zenvetix.ttx.network.protocal.SystemPortalResponse;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.log.ClientLogger;

public class BookingActivity extends CommonActivity {
    /**
     * Set to true by either back path before finishing. Once it is true, the network callback does
     * nothing, so no web view is launched and no error is shown.
     */
    private boolean isCancelled = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking);
        ViewUtil.setScreenTitle(this, getString(R.string.home_travel));
        View backView = findViewById(R.id.common_back);
        // The title back view may be absent from the layout, so a listener is attached only when
        // it is found.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCancelled = true;
                    finish();
                }
            });
        }

        SystemPortalRequest request = new SystemPortalRequest();
        NetworkTask.execute(request, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                // The request keeps running after the user backs out, and this check drops its
                // late reply.
                if (!isCancelled) {
                    SystemPortalResponse portalResponse = new SystemPortalResponse(response);
                    if (portalResponse.isSuccess()) {
                        String url = portalResponse.getUrl();
                        String javascript = portalResponse.getJsCode();
                        Intent intent = new Intent();
                        intent.setClassName(BookingActivity.this, ActivityNames.WEBVIEW);
                        intent.putExtra("isTravel", true);
                        intent.putExtra("url", url);
                        intent.putExtra("javascript", javascript);
                        BookingActivity.this.startActivity(intent);
                        // Passing 0, 0 removes the transition animation, so the hand-off to the
                        // web view shows no animated switch.
                        overridePendingTransition(0, 0);
                    } else {
                        ViewUtil.showNetworkErrorMessage(BookingActivity.this);
                    }
                    // The activity finishes on both the success and the error path.
                    finish();
                }
            } 
        });
        ClientLogger.logEvent("EVENT_BOOK_TICKET", this);
    }
    
    @Override
    public void onBackPressed() {
        isCancelled = true;
        finish();
    }
}
