/*
 * Supplies the CBD list for the current POI, either from the process-wide cache or from the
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
import com.zenvetix.ttx.network.protocal.PoiAroundCbdRequest;
import com.zenvetix.ttx.network.protocal.PoiAroundCbdResponse;
import com.fenvovel.ttx.data.protocol.beans.CbdBean;

import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;

public class GetAroundCbdCmd extends CommonCmd {

    public GetAroundCbdCmd(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(INotification notification) {

        final PoiAroundProxy proxy = (PoiAroundProxy) getFacade().retrieveProxy("PoiAroundProxy");
        List<CbdBean> list = PoiAroundCache.getInstance().getCbdList();
        // Cache hit example: cached id 42 with three entries and proxy POI 42 reuses them; proxy
        // POI 43, or an empty cached list, goes to the network.
        if(PoiAroundCache.getInstance().getCbdPoiId() == proxy.getPoiId() && list.size() > 0) {
            // A copy is passed so the proxy does not share the cache's list.
            proxy.setCbdList(new ArrayList<CbdBean>(list));
            this.sendNotification(PoiAroundNotificationNames.UPDATE_POI_AROUND_CBD);
        } else {
            PoiAroundCbdRequest request = new PoiAroundCbdRequest(proxy.getPoiId());
            NetworkTask.execute(request, new IActionListener() {
                
                @Override
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    PoiAroundCbdResponse cbdResponse = new PoiAroundCbdResponse(response);
                    List<CbdBean> listBean = cbdResponse.getCbdListBean();
                    // A null list counts as failure; an empty list is stored, but the size check
                    // above makes the next call fetch again.
                    if (listBean != null) {
                        proxy.setCbdList(listBean);
                        PoiAroundCache.getInstance().saveCbdListAndPoiId(listBean, proxy.getPoiId());
                        sendNotification(PoiAroundNotificationNames.UPDATE_POI_AROUND_CBD);
                    } else {
                        sendNotification("SHOW_COMMON_NETWORK_ERROR");
                    }
                }
            });

        }
        
    }

}
