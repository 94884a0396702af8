/*
 * Opens the collect-need screen: execute casts the notification body to the Activity that sent it
 * and hands that Activity to ActivityFlowUtil.startCollectNeed as the launch context.
 */
package com.zenvetix.ttx.module.tools.controller;

import android.app.Activity;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.util.ActivityFlowUtil;

import org.puremvc.java.multicore.interfaces.INotification;

public class CollectNeedCmd extends CommonCmd {

	public CollectNeedCmd(CommonMvcActivity activity) {
		super(activity);
	}

	@Override
	public void execute(INotification iNotification) {
		Activity activity = (Activity) iNotification.getBody();
		ActivityFlowUtil.startCollectNeed(activity);
	}

}
