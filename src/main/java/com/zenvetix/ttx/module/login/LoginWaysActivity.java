/*
 * Lets the user choose how to log in. One button opens LoginV22Activity for a result, and two
 * others start Sina or TC Weibo authorization through ActivityFlowUtil, both with request code
 * 100010. Whatever the request code, a RESULT_OK coming back is passed on as this activity's own
 * result and the activity finishes, so its caller receives the login outcome.
 */
package com.zenvetix.ttx.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.log.ClientLogger;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

/**
 * The page for choosing a login way.
 */
public class LoginWaysActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_ways);

        ViewUtil.setScreenTitle(LoginWaysActivity.this, R.string.login);

        findViewById(R.id.button_login_by_ttx).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginWaysActivity.this, LoginV22Activity.class);
                // Started for a result so that a successful login comes back through
                // onActivityResult below.
                startActivityForResult(intent, CommonActivityRequestCode.LOGIN_WAYS_REQUEST);
            }
        });
        findViewById(R.id.button_login_by_sina).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClientLogger.logEvent("EVENT_USER_LOGIN_BY_SINA", LoginWaysActivity.this);
                // Logs the Sina choice before starting authorization; the TC Weibo button uses the
                // same code, so the two replies cannot be told apart by request code.
                ActivityFlowUtil.startSinaAuth(LoginWaysActivity.this, 100010);
            }
        });
        findViewById(R.id.button_login_by_tcweibo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityFlowUtil.startTCWeiboAuth(LoginWaysActivity.this, 100010);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is passed on, with the same Intent; a cancelled or failed attempt leaves
        // the chooser open so the user can try another way.
        if(resultCode == RESULT_OK){
            LoginWaysActivity.this.setResult(resultCode, data);
            LoginWaysActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
