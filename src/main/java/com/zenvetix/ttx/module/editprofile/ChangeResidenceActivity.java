/*
 * Only sets the residence-selection layout and its screen title; no listeners or data handling are
 * set up here.
 */
package com.zenvetix.ttx.module.editprofile;

import android.os.Bundle;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.ViewUtil;

public class ChangeResidenceActivity extends CommonActivity
{
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_change_residence);
        ViewUtil.setScreenTitle(this, R.string.select_residence);
    }
}
