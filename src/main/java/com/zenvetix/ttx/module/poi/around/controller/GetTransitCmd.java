/*
 * Supplies the transit list for the current POI, either from the process-wide cache or from the
 * server. On a cache hit it copies the cached list into the proxy and sends the update
 * notification at once. On a miss it requests the list, and on a non-null result stores it in both
 * the proxy and the cache before notifying. A null list from the response leads to the common
 * network error notification instead.
 */
package com.zenvetix.ttx.module.poi.around.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.around.PoiAroundCache;
import com.zenvetix.ttx.module.poi.around.PoiAroundNotificationNames;
import com.zenvetix.ttx.module.poi.around.model.PoiAroundProxy;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.TransitRequest;
import com.zenvetix.ttx.network.protocal.TransitResponse;
import com.fenvovel.ttx.data.protocol.beans.TransitBean;

import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;

public class GetTransitCmd extends CommonCmd {

    public GetTransitCmd(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(INotification notification) {

        final PoiAroundProxy proxy = (PoiAroundProxy) getFacade().retrieveProxy("PoiAroundProxy");
        List<TransitBean> list = PoiAroundCache.getInstance().getTransitList();
        // Cache hit example: cached id 7 with two entries and proxy POI 7 reuses them; proxy POI
        // 8, or an empty cached list, goes to the network.
        if (PoiAroundCache.getInstance().getTransitPoiId() == proxy.getPoiId() && list.size() > 0) {
            // A copy is passed so the proxy does not share the cache's list.
            proxy.setTransitList(new ArrayList<TransitBean>(list));
            this.sendNotification(PoiAroundNotificationNames.UPDATE_POI_AROUND_TRANSIT);
        } else {
            TransitRequest request = new TransitRequest(proxy.getPoiId());
            NetworkTask.execute(request, new IActionListener() {

                @Override
                public void actionFinished(HttpRequest httpRequst, HttpResponse response) {
                    TransitResponse transResponse = new TransitResponse(response);
                    List<TransitBean> listBean = transResponse.getTransitList();
                    // A null list counts as failure; an empty list is stored, but the size check
                    // above makes the next call fetch again.
                    if (listBean != null) {
                        proxy.setTransitList(listBean);
                        PoiAroundCache.getInstance().saveTransitListAndPoiId(listBean, proxy.getPoiId());
                        sendNotification(PoiAroundNotificationNames.UPDATE_POI_AROUND_TRANSIT);
                    } else {
                        sendNotification("SHOW_COMMON_NETWORK_ERROR");
                    }
                }
            });

        }

    }

}
