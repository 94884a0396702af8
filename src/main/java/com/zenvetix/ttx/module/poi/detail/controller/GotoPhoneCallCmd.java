/*
 * Starts a phone call to the number carried as the notification body.
 */
package com.zenvetix.ttx.module.poi.detail.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.util.ActivityFlowUtil;

import org.puremvc.java.multicore.interfaces.INotification;

public class GotoPhoneCallCmd extends CommonCmd {

	public GotoPhoneCallCmd(CommonMvcActivity activity) {
		super(activity);
	}

	@Override
	public void execute(INotification notification) {
		// The body is turned into text with toString, so the sender must attach it; a null body
		// throws NullPointerException.
		String phone = notification.getBody().toString();
		ActivityFlowUtil.startPhoneCall(activity, phone);
	}
}
