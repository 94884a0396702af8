/*
 * Runs a keyword POI search near the last known location and keeps the selector's list matched to
 * the keyword the user currently has. The keyword arrives as the notification body. Results are
 * saved in PoiSelectorCache under that keyword, and they are copied into SelectorProxy only if the
 * proxy still holds the same keyword. After a response, continueSearch reads the proxy's current
 * keyword and either chains another keyword search or ends the loading state. Without a location
 * it reports a GPS error instead.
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
import com.zenvetix.ttx.network.protocal.PoiResultKeywordRequest;
import com.zenvetix.ttx.network.protocal.PoiResultResponse;
import com.fenvovel.ttx.data.protocol.beans.PoiListBean;

import org.puremvc.java.multicore.interfaces.INotification;

public class RequestPoiByKeywordCmd extends CommonCmd {

    /**
     * Same indicator swap as in the other selector commands, posted to the UI thread because it is
     * also called from the network callback.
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

    public RequestPoiByKeywordCmd(CommonMvcActivity activity) {
        super(activity);
    }

    /*
     * (non-Javadoc)
     * @see org.puremvc.java.multicore.interfaces.ICommand#execute(org.puremvc.java.multicore.interfaces.INotification)
     */
    @Override
    public void execute(INotification notification) {
        SelectorProxy selectorProxy = (SelectorProxy) getFacade().retrieveProxy("SelectorProxy");

        final SelectorProxy selecotrProxy = (SelectorProxy) getFacade()
                .retrieveProxy("SelectorProxy");
        // The body must be a String or null, or the cast throws. A null or empty keyword sends no
        // request.
        final String keyword = (String) notification.getBody();
        // The location is captured once, so the request and the cache entry use the same
        // coordinates even if a newer fix arrives meanwhile.
        final Location location = TTXLocationManager.getInstance().getLastLocation();
        if (location != null) {
            if (keyword == null || keyword.equals("")) {

            }
            else {
                showPoiRefreshing();

                // The keyword and the captured coordinates are the only inputs that vary. Every
                // other argument is fixed for each keyword search.
                PoiResultKeywordRequest poient = new PoiResultKeywordRequest("", "", "",
                        keyword, location.getLatitude(), location.getLongitude(),
                        false, 0, 20, "", "closer", "");

                // The sending flag stays set through chained searches. continueSearch clears it
                // once nothing more is left to fetch, and so does a failed search for the keyword
                // that is still current.
                selecotrProxy.setSending(true);
                NetworkTask.execute(poient, new IActionListener() {
                    @Override
                    public void actionFinished(HttpRequest request, HttpResponse response) {

                        // A null bean from the parsed response is treated as a failed search.
                        PoiResultResponse resp = new PoiResultResponse(response);
                        PoiListBean bean = resp.getPoiListBean();
                        if (bean != null) {
                            // The list is cached under the request's keyword even when the user
                            // has typed something else since, so a later cache check for that
                            // keyword finds it.
                            PoiSelectorCache.getInstance().savePoiListAndLocation(bean.getPoiList(), location, keyword);

                            SelectorProxy ke = (SelectorProxy) getFacade().retrieveProxy(
                                    "SelectorProxy");
                            
                            // When the facade no longer holds the proxy, nothing is shown and no
                            // further search is chained.
                            if (ke == null) {
                                return;
                            }
                            
                            // only show the result if the user has not typed something else meanwhile
                            String oldKeyword = ke.getKeyword();
                            if (oldKeyword.equals(keyword)) {
                                // The proxy receives the cache's filtered list for the keyword,
                                // not the raw list from the response.
                                ke.setPoiList(PoiSelectorCache.getInstance().getPoiFilterList(keyword));
                                sendNotificationOnUiThread("UPDATE_SELECTOR_MAIN");
                            }
                        }
                        else {
                            SelectorProxy ke = (SelectorProxy) getFacade().retrieveProxy(
                                    "SelectorProxy");
                            // A failure for the keyword still on screen stops the chain at once:
                            // the spinner is hidden and the sending flag is cleared.
                            if (ke != null && keyword.equals(ke.getKeyword())) {
                                hidePoiRefreshing();
                                ke.setSending(false);
                                return;
                            }
                        }

                        // This also runs when bean is null and the keyword has changed, so a failed
                        // response still either ends the search or chains the next one.
                        continueSearch();
                    }
                });
            }
        }
        else {
            // Without a fix the button is restored and the error is shown, and no request is sent.
            hidePoiRefreshing();
            sendNotification("SHOW_NO_GPS_ERROR");
        }
    }

    /**
     * Decides what follows a finished response. For example, the user types "ca" and then "caf":
     * when the "ca" response arrives, the proxy holds "caf", which is not cached, so a search for
     * "caf" is sent. If the proxy holds "c" or an already cached keyword, the spinner is hidden
     * and sending is set to false.
     */
    private void continueSearch() {
        final SelectorProxy selecotrProxy = (SelectorProxy) getFacade()
                .retrieveProxy("SelectorProxy");

        if (selecotrProxy != null) {
            String key = selecotrProxy.getKeyword();

            // Only keywords of two or more characters start a network search here, so a
            // one-character keyword ends the chain.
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
