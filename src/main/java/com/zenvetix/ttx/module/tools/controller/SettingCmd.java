/*
 * Opens the common settings screen: execute expects the notification body to be an Activity, casts
 * it, and passes it to ActivityFlowUtil.startCommonSetting to start that flow.
 */
package com.zenvetix.ttx.module.tools.controller;

import android.app.Activity;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.util.ActivityFlowUtil;

import org.puremvc.java.multicore.interfaces.INotification;

public class SettingCmd extends CommonCmd {

	public SettingCmd(CommonMvcActivity activity) {
		super(activity);
	}

	@Override
	public void execute(INotification iNotification) {
		Activity activity = (Activity) iNotification.getBody();
		ActivityFlowUtil.startCommonSetting(activity);
	}

}
