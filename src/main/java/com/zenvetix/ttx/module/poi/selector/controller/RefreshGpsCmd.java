/*
 * Asks the location manager for a fresh fix while the POI refresh spinner is showing, then acts on
 * the result. With no location it restores the refresh button and reports either a GPS error (GPS
 * on) or that GPS is off. With a location it repeats the POI search through a notification chosen
 * by the keyword held in the selector proxy. On success the spinner stays visible, and the POI
 * request that follows is left to hide it.
 */
package com.zenvetix.ttx.module.poi.selector.controller;

import android.view.View;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.location.ILocationCallback;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.selector.model.SelectorProxy;

import org.puremvc.java.multicore.interfaces.INotification;

public class RefreshGpsCmd extends CommonCmd {

    /**
     * Swaps the refresh button for the loading indicator. The change goes through runOnUiThread so
     * it can be called from any thread, since Android views may only be touched on the UI thread.
     */
    private void showPoiRefreshing() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                activity.findViewById(R.id.poi_refresh_loading).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.poi_refresh).setVisibility(View.INVISIBLE);
            }
        };
        activity.runOnUiThread(run);
    }

    /**
     * Reverses showPoiRefreshing: the loading indicator is hidden and the refresh button shown
     * again, also on the UI thread.
     */
    private void hidePoiRefreshing() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                activity.findViewById(R.id.poi_refresh_loading).setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.poi_refresh).setVisibility(View.VISIBLE);
            }
        };
        activity.runOnUiThread(run);
    }

    public RefreshGpsCmd(CommonMvcActivity activity) {
        super(activity);
    }

    /*
     * (non-Javadoc)
     * @see org.puremvc.java.multicore.interfaces.ICommand#execute(org.puremvc.java.multicore.interfaces.INotification)
     */
    @Override
    public void execute(INotification notification) {
        // The spinner is shown before the refresh starts so it covers the whole wait for the
        // callback.
        showPoiRefreshing();
        TTXLocationManager.getInstance()
                .refreshLocation(new ILocationCallback() {

                    @Override
                    public void updateLocation() {
                        // The callback carries no data, so the manager's last location is read
                        // again to learn whether the refresh produced a fix.
                        if (TTXLocationManager.getInstance().getLastLocation() == null) {
                            hidePoiRefreshing();
                            // GPS switched on but no fix counts as an error; GPS switched off gets
                            // its own prompt.
                            if (TTXLocationManager.getInstance().isGpsOn()) {
                                sendNotification("SHOW_NO_GPS_ERROR");
                            }
                            else {
                                sendNotification("SHOW_NO_GPS");
                            }
                        }
                        else {
                            // The keyword stored in the selector proxy decides which search is
                            // repeated: "cafe" sends CMD_REQUEST_POI_BY_KEYWORD with "cafe" as
                            // body, while null or "" sends CMD_REQUEST_POI.
                            SelectorProxy selectorProxy = (SelectorProxy) getFacade()
                                    .retrieveProxy(
                                            "SelectorProxy");
                            String keyword = selectorProxy.getKeyword();
                            if (keyword != null && keyword.length() > 0) {
                                sendNotification("CMD_REQUEST_POI_BY_KEYWORD", keyword);
                            }
                            else {
                                sendNotification("CMD_REQUEST_POI");
                            }
                        }
                    }
                });
    }
}
