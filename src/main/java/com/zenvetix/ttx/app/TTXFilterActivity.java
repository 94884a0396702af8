/*
 * Forwards an incoming uri to the right screen and then closes this activity. The uri comes from
 * the intent data or, failing that, from the "url" string extra. When the application reports it
 * has exited, the uri goes to the entry activity. An http uri opens in the web view, and anything
 * else goes to the uri dispatcher.
 */
package com.zenvetix.ttx.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.TTXUriHelper;

/**
 * Takes the uri from the intent data (or from the "url" extra), hands it on
 * to the entry activity, the web view or the uri dispatcher, and finishes
 * itself.
 */
public class TTXFilterActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri == null) {
            String url = getIntent().getStringExtra("url");
            if (url != null) {
                uri = Uri.parse(url);
                // Writing the parsed uri back onto the intent makes it look as if it arrived as
                // data, since the dispatcher call below receives only this activity.
                getIntent().setData(uri);
            }
        }

        if (uri == null) {
            // no url is got .
            finish();
        } else {
            // This check runs before the scheme test, so while the app is exited even http uris
            // start at the entry activity rather than the web view.
            if (MainApplication.getInstance().isExit()) {
                // the app is not running, start the entry activity with the uri.
                Intent intent = new Intent();
                intent.setClassName(this, ActivityNames.ENTRY);
                intent.setData(uri);
                startActivity(intent);
            } else if (uri.getScheme().equalsIgnoreCase("http")) {
                // if the uri begins with http, open it in the web view.
                ActivityFlowUtil.startWebView(this, uri.toString());
            } else {
                // otherwise just distribute the request.
                TTXUriHelper.distribute(this);
            }

            // Every path that has a uri finishes the activity, so it never stays on the back
            // stack.
            finish();
        }

    }

}
