/*
 * Runs the login module as an MVC activity: it returns ActivityNames.LOGIN and LoginFacade.class
 * from the facade hooks of CommonMvcActivity, adds one exit menu item, and routes activity
 * results.
 */
package com.zenvetix.ttx.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonMvcActivity;

/**
 * login activity
 */
public class LoginActivity extends CommonMvcActivity {
    private String sinaLoginResponse;

    @Override
    protected boolean createOptionsMenu(Menu menu) {
        // Adds the exit item in group 0 with item id 100 and order 0; a selection handler would
        // see the id 100.
        menu.add(0, 100, 0, R.string.exit);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected String getFacadeName() {
        return ActivityNames.LOGIN;
    }

    @Override
    protected Class getFacadeClass() {
        return LoginFacade.class;
    }

    /**
     * Results of the weibo auth requests are consumed here, all others go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request codes 100010 and 100011 end here without reaching the superclass;
        // every other code goes on to CommonMvcActivity. LoginWaysActivity starts both its weibo
        // authorizations with 100010.
        switch (requestCode) {
            case 100010:
            case 100011: {
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
