/*
 * Opens the rating screen for the current place, passing its id and, when the place has extra
 * data, the string stored under the "options" key.
 */
package com.zenvetix.ttx.module.poi.detail.controller;

import android.content.Intent;

import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.detail.model.PoiDetailProxy;

import org.puremvc.java.multicore.interfaces.INotification;

public class GotoRatingCmd extends CommonCmd {

	public GotoRatingCmd(CommonMvcActivity activity) {
		super(activity);
	}

	@Override
	public void execute(INotification notification) {
		PoiDetailProxy proxy = (PoiDetailProxy) getFacade().retrieveProxy(PoiDetailProxy.PROXY_NAME);
		Intent intent = new Intent();
		intent.setClassName(activity, ActivityNames.POI_RATING);
		// Uses the same extra key that PoiDetailStartupCmd reads the place id from.
		intent.putExtra("extra.detail.poi.pid", proxy.getPoiId());
		if (proxy.getExtra() != null) {
			// When extra exists but has no "options" entry, a null string is put into the intent.
			String options = (String) proxy.getExtra().get(PoiDetailProxy.POI_RATING_OPTIONS);
			intent.putExtra("extra.poi.rating.option", options);
		}
		// If the rating screen is already in the task, the screens above it are closed and that
		// instance receives the intent, instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

}
