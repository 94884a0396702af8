/*
 * Fetches the next page of nearby POIs or coupons and merges it into the list already stored in
 * SurroundingManager. It searches around the latitude and longitude stored by the previous search,
 * not the current location. The page index comes from the manager, and the sort code and distance
 * are resolved as in GetHotPoiCmd. On HTTP 200 with a non-null bean, both returned lists are
 * merged and UPDATE_LOAD_MORE_SUCCESS is sent with the type.
 */
package com.zenvetix.ttx.module.surrounding.controller;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.surrounding.SurroundingNotificationNames;
import com.zenvetix.ttx.module.surrounding.model.SurroundingData;
import com.zenvetix.ttx.module.surrounding.model.SurroundingManager;
import com.zenvetix.ttx.module.surrounding.model.SurroundingPopMenuData;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.SurroundingHotPoiRequest;
import com.zenvetix.ttx.network.protocal.SurroundingHotPoiResponse;
import com.fenvovel.ttx.data.protocol.beans.PoiListBean;

import org.puremvc.java.multicore.interfaces.INotification;

import java.net.HttpURLConnection;

public class LoadMoreCmd extends CommonCmd {

    public LoadMoreCmd(CommonMvcActivity activity) {
        super(activity);
    }

    public void execute(INotification notification) {
        final SurroundingPopMenuData menuData = (SurroundingPopMenuData) notification.getBody();
        // Requires stored data for this type, which GetHotPoiCmd creates. If it is null, reading
        // the coordinates below throws a NullPointerException.
        SurroundingData currentSurroundingData = SurroundingManager.getInstance().getSurroundingData(
                menuData.getSurroundingDataType());
        double latitude = currentSurroundingData.getLastKnownLat();
        double longitude = currentSurroundingData.getLastKnownLon();
        String category = menuData.getCategoryCode();
        // 加载周边数据  
        String sortType = null;
        // Stays 5000, with sortType null, when the data type is neither 0 nor 1.
        int distanceCode = 5000;
        switch (menuData.getSurroundingDataType()) {
            case 0:
                sortType = activity.getResources().getStringArray(R.array.search_around_poi_order_code)[menuData
                        .getOrderFocusedIndex()[0]];
                distanceCode = activity.getResources().getIntArray(R.array.poi_distance_code)[menuData
                        .getDistanceFocusedIndex()];
                break;
            case 1:
                sortType = activity.getResources().getStringArray(R.array.search_around_coupon_order_code)[menuData
                        .getOrderFocusedIndex()[0]];
                distanceCode = activity.getResources().getIntArray(R.array.coupon_distance_code)[menuData
                        .getDistanceFocusedIndex()];
                break;
            default:
                break;
        }
        // request packet to server
        final int type = menuData.getSurroundingDataType();
        boolean isCoupon = type == 1 ? true : false;
        // The page number is taken from the manager for this type. GetHotPoiCmd, by contrast,
        // always requests page 0.
        int pageIndex = SurroundingManager.getInstance().getPageIndex(type);

        // Uses the same page size of 20 as the first search. The fast first search is always false
        // here.
        SurroundingHotPoiRequest request = new SurroundingHotPoiRequest("", "", "", category,
                latitude, longitude, true, false, isCoupon ? "coupon" : "", pageIndex,
                20, sortType, "", distanceCode, false);

        NetworkTask.execute(request, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                if (response.getStatus() == HttpURLConnection.HTTP_OK) {
                    final SurroundingHotPoiResponse cResponse = new SurroundingHotPoiResponse(
                            response);
                    PoiListBean poiListBean = cResponse.getPoiListBean();
                    // The error notification carries the boolean isCoupon, while the success
                    // notification carries the int type. A listener must accept both payload
                    // kinds.
                    if (poiListBean == null)
                        sendNotificationOnUiThread(SurroundingNotificationNames.UPDATE_LOAD_MORE_ERROR, isCoupon);
                    else {
                        // Both the POI list and the coupon list from the response are passed to
                        // the merge, whichever type was requested.
                        SurroundingManager.getInstance().mergeList(type, true,poiListBean.getPoiList(),
                                poiListBean.getCouponList());
                        sendNotificationOnUiThread(SurroundingNotificationNames.UPDATE_LOAD_MORE_SUCCESS, type);
                    }
                } else {
                    // The view resets the list's load-more row and shows the network error.
                    sendNotificationOnUiThread(SurroundingNotificationNames.UPDATE_LOAD_MORE_ERROR, isCoupon);
                }
            }
        });
    }
}
