/*
 * Loads POIs around the current location for the no-keyword view. It reuses the PoiSelectorCache
 * list when that list was loaded near the user's present position. A fresh load is saved in the
 * cache under the empty keyword and shown only while the proxy's keyword is still empty. Both
 * paths end in continueSearch, which chains a keyword search if the user has typed an uncached
 * keyword of two or more characters, and otherwise hides the spinner and clears the sending flag.
 * Without a location it asks for a GPS refresh when GPS is on, or prompts to enable GPS when it is
 * off.
 */
package com.zenvetix.ttx.module.poi.selector.controller;

import android.location.Location;
import android.view.View;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.selector.PoiSelectorCache;
import com.zenvetix.ttx.module.poi.selector.model.SelectorProxy;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.PoiAroundRequest;
import com.zenvetix.ttx.network.protocal.PoiAroundResponse;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.PoiListBean;

import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;

public class RequestPoiCmd extends CommonCmd {

    public RequestPoiCmd(CommonMvcActivity activity) {
        super(activity);
    }

    /*
     * (non-Javadoc)
     * @see org.puremvc.java.multicore.interfaces.ICommand#execute(org.puremvc.java.multicore.interfaces.INotification)
     */
    @Override
    public void execute(INotification notification) {
        // The notification body is not used; all inputs come from the location manager, the cache
        // and the proxy.
        getPoiList();
    }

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

    private void getPoiList() {
        final SelectorProxy selecotrProxy = (SelectorProxy) getFacade()
                .retrieveProxy("SelectorProxy");

        final Location location = TTXLocationManager.getInstance().getLastLocation();
        // This is where the cached list was loaded. It is compared with the current fix to decide
        // whether the list can be reused.
        final Location poiLocation = PoiSelectorCache.getInstance().getLastLocation();

        if (location != null) {
            // Asking for the empty keyword gives the cached list around the user's position.
            final List<PoiBean> list = PoiSelectorCache.getInstance().getPoiFilterList("");
            // reuse the cached list unless it is empty or the user has moved away from where it was loaded
            if (!(poiLocation != null && list.size() > 0
                    && TTXLocationManager.getDelta(location, poiLocation) <= 0.0003)) {
                // Example: a non-empty cached list with a getDelta of 0.0002 goes to the else
                // branch and is reused. A delta of 0.0004, an empty list or no cache location
                // reaches this branch and reloads. The geo address request here is started with no
                // callback.
                TTXLocationManager.getInstance().requestGeoAddress(null);

                // The sending flag is set before the request goes out and is cleared only by
                // continueSearch.
                selecotrProxy.setSending(true);
                showPoiRefreshing();
                PoiAroundRequest poient = new PoiAroundRequest("",
                        "", location.getLatitude(), location.getLongitude(), true, 0, 20,
                        "", "", "");
                NetworkTask.execute(poient, new IActionListener() {

                    @Override
                    public void actionFinished(HttpRequest request, HttpResponse response) {

                        PoiAroundResponse resp = new PoiAroundResponse(response);
                        PoiListBean bean = resp.getPoiListBean();
                        if (bean != null) {
                            // Storing the location with the list lets the next run measure how far
                            // the user has moved.
                            PoiSelectorCache.getInstance().savePoiListAndLocation(bean.getPoiList(), location, "");

                            String keyword = selecotrProxy.getKeyword();
                            // The around list is shown only while no keyword is entered, so it
                            // never replaces keyword results the user is looking at.
                            if ("".equals(keyword)) {
                                selecotrProxy.setPoiList(PoiSelectorCache.getInstance()
                                        .getPoiFilterList(""));
                                sendNotificationOnUiThread("UPDATE_SELECTOR_MAIN");
                            }
                        }
                        else {
                            // After a failure the network error is shown, but continueSearch still
                            // runs, so the spinner is hidden or the next search is chained.
                            sendNotification("SHOW_COMMON_NETWORK_ERROR");
                        }

                        continueSearch();

                    }
                });
            }
            else {
                // The cached list is shown with no network call. continueSearch then clears the
                // sending flag unless a keyword search is due.
                selecotrProxy.setPoiList(list);
                sendNotificationOnUiThread("UPDATE_SELECTOR_MAIN");
                continueSearch();
            }
        }
        else {
            if (TTXLocationManager.getInstance().isGpsOn()) {
                // With GPS on but no fix yet, a GPS refresh is requested instead of a search.
                sendNotification("CMD_REFRESH_GPS");
            }
            else {
                sendNotification("SHOW_NO_GPS");
            }
        }
    }

    /**
     * Same chaining rule as in the keyword command: an uncached proxy keyword of two or more
     * characters sends CMD_REQUEST_POI_BY_KEYWORD; anything else hides the spinner and sets
     * sending to false. A missing proxy does nothing.
     */
    private void continueSearch() {
        final SelectorProxy selecotrProxy = (SelectorProxy) getFacade()
                .retrieveProxy("SelectorProxy");

        if (selecotrProxy != null) {
            String key = selecotrProxy.getKeyword();

            if (key.length() > 1 && !PoiSelectorCache.getInstance().isPoiListExist(key)) {
                if (key != null && key.length() > 0) {
                    sendNotification("CMD_REQUEST_POI_BY_KEYWORD", key);
                }
                else {
                    sendNotification("CMD_REQUEST_POI");
                }
            }
            else {
                hidePoiRefreshing();
                selecotrProxy.setSending(false);
            }
        }
    }

}
