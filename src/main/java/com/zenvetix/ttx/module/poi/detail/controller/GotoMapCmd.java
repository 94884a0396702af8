/*
 * Opens the map at the current place's latitude and longitude, labeled with its name; all three
 * come from the Poi held in PoiDetailProxy.
 */
package com.zenvetix.ttx.module.poi.detail.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.detail.model.PoiDetailProxy;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.fenvovel.ttx.data.feed.poi.Poi;

import org.puremvc.java.multicore.interfaces.INotification;

public class GotoMapCmd extends CommonCmd {

	public GotoMapCmd(CommonMvcActivity activity) {
		super(activity);
	}

	@Override
	public void execute(INotification notification) {
		PoiDetailProxy proxy = (PoiDetailProxy) getFacade().retrieveProxy(PoiDetailProxy.PROXY_NAME);
		Poi detail = proxy.getPoi();
		// The proxy must already hold a Poi, set through setPoi or setPoiDetail; otherwise getPoi
		// returns null and this line throws NullPointerException.
		ActivityFlowUtil.startMap(activity, detail.getPoiBean().getLat(), detail.getPoiBean().getLon(), detail
				.getPoiBean().getName());
	}
}
