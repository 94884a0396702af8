/*
 * Command that opens the activity named by ActivityNames.SEARCH_CATEGROY; FLAG_ACTIVITY_CLEAR_TOP
 * closes the activities above an existing instance in the task instead of stacking a new copy on
 * top.
 */
package com.zenvetix.ttx.module.poi.search.controller;

import android.content.Intent;

import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;

import org.puremvc.java.multicore.interfaces.INotification;

public class GotoSearchCategroyCmd extends CommonCmd {

    public GotoSearchCategroyCmd(CommonMvcActivity activity) {
	super(activity);
    }

    @Override
    public void execute(INotification notification) {

	Intent intent = new Intent();
	intent.setClassName(activity, ActivityNames.SEARCH_CATEGROY);
	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
	
	activity.startActivity(intent);

    }
}
