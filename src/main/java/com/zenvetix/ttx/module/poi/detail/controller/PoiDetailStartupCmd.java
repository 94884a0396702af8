/*
 * Sets up the detail screen. It registers the proxy and mediator and fills the proxy from the
 * launching intent's extras. It then shows the screen and requests the full detail from the
 * network. The reply arrives in actionFinished through the proxy field kept from execute. That
 * method either reports a network error, or stores the record count and detail and asks for the
 * main detail view.
 */
package com.zenvetix.ttx.module.poi.detail.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.detail.PoiDetailActivity;
import com.zenvetix.ttx.module.poi.detail.model.PoiDetailProxy;
import com.zenvetix.ttx.module.poi.detail.view.PoiDetailMediator;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.PoiDetailRequest;
import com.zenvetix.ttx.network.protocal.PoiDetailResponse;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.poi.PoiDetail;
import com.fenvovel.ttx.data.protocol.beans.PoiDetailBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import org.puremvc.java.multicore.interfaces.INotification;

public class PoiDetailStartupCmd extends CommonCmd implements IActionListener {

	/**
	 * Kept so that actionFinished, which runs after execute has returned, writes into the same
	 * proxy that was registered.
	 */
	private PoiDetailProxy proxy;

	public PoiDetailStartupCmd(CommonMvcActivity activity) {
		super(activity);
	}

	@Override
	public void execute(INotification notification) {
		PoiDetailActivity activity = (PoiDetailActivity) getActivity();
		// register proxy and mediator
		PoiDetailMediator mediator = new PoiDetailMediator(activity);
		// Registration happens before any notification is sent, so the commands and mediator can
		// retrieve the proxy by PROXY_NAME.
		proxy = new PoiDetailProxy(activity);
		getFacade().registerProxy(proxy);
		getFacade().registerMediator(mediator);

		// init data
		String poiJson = activity.getIntent().getStringExtra("extra.detail.poi.bean");
		// The launcher may pass the place as a JSON string; without it the place is taken to be
		// absent, and the request relies on the separate id and coordinate extras.
		Poi poi = JsonSerializer.getInstance().fromJsonString(poiJson, Poi.class);
		long pid = activity.getIntent().getLongExtra("extra.detail.poi.pid", 0);
		long tpid = activity.getIntent().getLongExtra("extra.detail.poi.tpid", 0);
		// Coordinates are stored as float extras and widened to double; missing extras default to
		// 0.
		double lat = activity.getIntent().getFloatExtra("extra.detail.poi.lat", 0);
		double lon = activity.getIntent().getFloatExtra("extra.detail.poi.lon", 0);
		boolean isRecordFlow = activity.getIntent().getBooleanExtra("extra.detail.poi.record", false);
		// The id is set before setPoi because setPoi overwrites it with the bean's id when a Poi
		// is present; the intent id survives only when no Poi came.
		proxy.setPoiId(pid);
		proxy.setPoi(poi);
		proxy.setRecordFlow(isRecordFlow);

		// show detail screen
		getFacade().sendNotification("SHOW_SEARCH_DETAIL", activity);

		// A parsed Poi overrides the extras: an intent with pid 0 and a bean with id 42 makes the
		// request ask for 42.
		if (poi != null) {
			pid = poi.getPoiBean().getId();
			tpid = poi.getPoiBean().getTnPoiId();
			lat = poi.getPoiBean().getLat();
			lon = poi.getPoiBean().getLon();
		}
		getPoiDetail(pid, tpid, lat, lon);
	}

	private void getPoiDetail(long pid, long tpid, double lat, double lon) {
		PoiDetailRequest request = new PoiDetailRequest(pid, tpid, 80, 3, lat, lon);
		// The reply comes back through actionFinished, with this command as the listener.
		NetworkTask.execute(request, this);
	}

	@Override
	public void actionFinished(HttpRequest request, HttpResponse response) {
		PoiDetailResponse poiDetailResponse = new PoiDetailResponse(response);
		PoiDetailBean bean = poiDetailResponse.getPoiDetailBean();
		// Any reply that yields no detail bean is treated as a network error.
		if (bean == null) {
			sendNotificationOnUiThread("SHOW_COMMON_NETWORK_ERROR");
		} else {
			// setRecordCount adds to the stored count rather than replacing it.
			proxy.setRecordCount(bean.getRecordcount());
			proxy.setPoiDetail(new PoiDetail(bean));
			sendNotificationOnUiThread("SHOW_SEARCH_DETAIL_MAIN");
		}
	}
}
