/*
 * Gets a usable device position for a nearby search, then passes the search request on or reports
 * failure. execute reuses the last location fix when it is at most five minutes old, and otherwise
 * asks TTXLocationManager for a fresh one. Either path writes the coordinates into the shared
 * PoiResultProxy before the city check. A fresh fix always triggers a geo address request, while a
 * reused fix does so only when CityManager has no geo address yet. nearbySearchFlow is the last
 * step: it sends CMD_SORT_POI_COUPON with the original request bean when CityManager reports a
 * local search, and UPDATE_SEARCH_NEARBY_ERROR otherwise.
 */
package com.zenvetix.ttx.module.poi.result.controller;

import android.location.Location;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.location.ILocationCallback;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.module.poi.result.model.PoiResultProxy;
import com.zenvetix.ttx.module.poi.result.model.PoiSearchRequestBean;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;

import org.puremvc.java.multicore.interfaces.INotification;

public class SearchNearbyCmd extends CommonCmd {

    /**
     * Looked up in execute and kept in a field so that the location callbacks, which run later,
     * can write lat and lon into it.
     */
    private PoiResultProxy proxy;
    /**
     * Maximum age of a reusable fix in milliseconds: 5 * 60 * 1000 = 300000, which is five
     * minutes.
     */
    private final int INTERVAL_TIME = 5 * 60 * 1000;

    public SearchNearbyCmd(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(INotification notification) {
        final PoiSearchRequestBean requestBean = (PoiSearchRequestBean) notification.getBody();
        proxy = (PoiResultProxy) getFacade().retrieveProxy(PoiResultProxy.PROXY_NAME);
        Location location = TTXLocationManager.getInstance().getLastLocation();
        if (location != null) {
            long time = location.getTime();
            // Location.getTime is the fix time in epoch milliseconds. A fix taken six minutes ago
            // gives 360000 > 300000 and is refreshed, while one taken two minutes ago (120000) is
            // reused.
            if (System.currentTimeMillis() - time > INTERVAL_TIME) {
                refreshLoaction(requestBean);
            } else {
                proxy.setLat(location.getLatitude());
                proxy.setLon(location.getLongitude());
                checkCurrentCity(requestBean, false);
            }
        } else {
            refreshLoaction(requestBean);
        }
    }

    private void refreshLoaction(final PoiSearchRequestBean requestBean) {
        TTXLocationManager.getInstance().refreshLocation(new ILocationCallback() {
            @Override
            public void updateLocation() {
                Location location = TTXLocationManager.getInstance().getLastLocation();
                if (location != null) {
                    proxy.setLat(location.getLatitude());
                    proxy.setLon(location.getLongitude());
                    // Passing true forces a new geo address lookup, since the city may have
                    // changed along with the fresh position.
                    checkCurrentCity(requestBean, true);
                } else {
                    // Without any fix the search cannot go on: loading is hidden, a no-GPS toast
                    // is requested, and the UI is told to revert the order switch, with the coupon
                    // flag saying which list.
                    activity.dismissLoading();
                    sendNotification("SHOW_COMMON_TOAST_MESSAGE", R.string.no_gps_error);
                    sendNotification("UPDATE_SWITCH_TO_PREVIOUS_ORDER", requestBean.isCoupon());
                }
            }
        });
    }

    private void checkCurrentCity(final PoiSearchRequestBean requestBean, boolean isRequestCity) {
        if (isRequestCity) {
            requestCity(requestBean);
            return;
        }
        // For a reused fix, a geo address that is already known is enough to continue without
        // another lookup.
        CityInfo cityInfo = CityManager.getInstance().getGeoAddress();
        if (cityInfo == null) {
            requestCity(requestBean);
        } else {
            nearbySearchFlow(requestBean);
        }
    }

    private void requestCity(final PoiSearchRequestBean requestBean) {
        TTXLocationManager.getInstance().requestGeoAddress(new ILocationCallback() {
            @Override
            public void updateLocation() {
                // Continues once the lookup callback fires, whatever it found; the local-search
                // check decides what happens next.
                nearbySearchFlow(requestBean);
            }
        });
    }

    private void nearbySearchFlow(final PoiSearchRequestBean requestBean) {
        if (CityManager.getInstance().isCurrentLocalSearch()) {
            sendNotification("CMD_SORT_POI_COUPON", requestBean);
        } else {
            sendNotification("UPDATE_SEARCH_NEARBY_ERROR", requestBean.isCoupon());
        }
    }

}
