/*
 * Sets up the around-POI module when it starts: it registers the mediator and a new proxy, loads
 * the POI and an index from the launching intent into the proxy, then sends the notification to
 * show the screen. The fetch commands read the POI id from a PoiAroundProxy, so this setup has to
 * happen before they run.
 */
package com.zenvetix.ttx.module.poi.around.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.around.PoiAroundNotificationNames;
import com.zenvetix.ttx.module.poi.around.model.PoiAroundProxy;
import com.zenvetix.ttx.module.poi.around.view.PoiAroundMediator;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import org.puremvc.java.multicore.interfaces.INotification;

public class PoiAroundStartupCmd extends CommonCmd {

    public PoiAroundStartupCmd(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(INotification notification) {
        CommonMvcActivity activity = super.getActivity();
        PoiAroundProxy proxy = new PoiAroundProxy(activity);
        getFacade().registerMediator(new PoiAroundMediator(activity));
        getFacade().registerProxy(proxy);
        // The POI arrives as JSON under this extra key and is parsed into a Poi.
        String poiJson = activity.getIntent().getStringExtra("extra.detail.poi.bean");
        Poi poi = JsonSerializer.getInstance().fromJsonString(poiJson, Poi.class);
        // Defaults to 0 when the intent has no such extra.
        int index = activity.getIntent().getIntExtra("extra.poi.around", 0);
        proxy.setPoi(poi);
        proxy.setIndex(index);
        // Sent last, after the proxy holds the POI and index.
        sendNotification(PoiAroundNotificationNames.SHOW_POI_AROUND_SCREEN);
    }

}
