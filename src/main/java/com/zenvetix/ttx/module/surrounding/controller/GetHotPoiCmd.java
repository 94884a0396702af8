/*
 * Runs the first-page search for nearby POIs or coupons around the last known location. It copies
 * the incoming menu data and resolves the sort code and distance from resource arrays indexed by
 * the menu's focus indexes. It then sends a request through NetworkTask and handles the response
 * in a callback. On HTTP 200 with a non-empty list, gotResult stores the data in
 * SurroundingManager and sends SHOW_SURROUNDING_POI_LIST with the type; every other outcome sends
 * an error notification. The location field is shared between execute and gotResult.
 */
package com.zenvetix.ttx.module.surrounding.controller;

import android.location.Location;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.location.TTXLocationManager;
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

public class GetHotPoiCmd extends CommonCmd {

    public GetHotPoiCmd(CommonMvcActivity activity) {
        super(activity);
    }

    /**
     * Set in execute and read later by gotResult inside the network callback, so it must be
     * non-null before a response is handled.
     */
    Location location;

    /**
     * cmd to search poi or coupon
     */
    public void execute(INotification notification) {
        sendNotificationOnUiThread(SurroundingNotificationNames.SHOW_LOADING);
        String sortType = null;
        // Stays 5000, with sortType left null, when the data type is neither 0 nor 1.
        int distanceCode = 5000;
        SurroundingPopMenuData surroundingMenuData = (SurroundingPopMenuData) notification.getBody();
        // The request and callback work on a fresh SurroundingPopMenuData filled through
        // updateSurroundingMenuData, not on the notification body itself.
        final SurroundingPopMenuData menuData = new SurroundingPopMenuData();
        menuData.updateSurroundingMenuData(surroundingMenuData);
        // 加载周边数据  
        String category = menuData.getCategoryCode();

        switch (menuData.getSurroundingDataType()) {
            case 0:
                // The sort code uses only the first element of the order focus array. An index
                // outside a resource array throws ArrayIndexOutOfBoundsException.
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

        location = TTXLocationManager.getInstance().getLastLocation();

        if (location == null) {
            sendNotificationOnUiThread(SurroundingNotificationNames.SHOW_NO_GPS_ERROR);
        } else {
            TTXLocationManager.getInstance().requestGeoAddress(null);

            // request packet to server
            final int type = menuData.getSurroundingDataType();
            boolean isCoupon = type == 1 ? true : false;
            boolean isFetchImage = false;
            // fast first search only for the initial search within 2000
            boolean isFastFirstSearch = SurroundingManager.getInstance().isInitSearch();
            // The fast first search is used only when the manager reports an initial search and
            // the distance is at most 2000. For example, 2000 keeps it, while 3000 turns it off.
            if(distanceCode > 2000){
                isFastFirstSearch = false;
            }
            // Always requests page 0 with 20 items. The "coupon" filter is added only for type 1,
            // and an empty string is passed otherwise.
            SurroundingHotPoiRequest request = new SurroundingHotPoiRequest("", "", "",
                    category, location.getLatitude(), location.getLongitude(), true, isFetchImage,
                    isCoupon ? "coupon" : "", 0, 20, sortType, "",
                    distanceCode, isFastFirstSearch);

            NetworkTask.execute(request, new IActionListener() {
                @Override
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    // Both a non-200 status and a null list bean lead to SHOW_LOADING_ERROR. A
                    // valid but empty list leads to SHOW_NO_RESULT_ERROR instead.
                    if (response.getStatus() == HttpURLConnection.HTTP_OK) {
                        final SurroundingHotPoiResponse surroundingHotPoiResponse = new SurroundingHotPoiResponse(
                                response);
                        PoiListBean poiListBean = surroundingHotPoiResponse.getPoiListBean();

                        if (poiListBean == null) {
                            sendNotificationOnUiThread(SurroundingNotificationNames.SHOW_LOADING_ERROR);
                            return;
                        }
                        //  loading成功，但是没有搜索出结果
                        if (isNoResult(poiListBean, menuData))
                            sendNotificationOnUiThread(SurroundingNotificationNames.SHOW_NO_RESULT_ERROR);
                        else
                            gotResult(poiListBean, menuData);
                    } else {
                        sendNotificationOnUiThread(SurroundingNotificationNames.SHOW_LOADING_ERROR);
                    }

                }
            });
        }
    }

    /**
     * Type 0 checks the POI list and type 1 checks the coupon list. Any other type returns false
     * and therefore goes to gotResult.
     */
    private boolean isNoResult(PoiListBean bean, SurroundingPopMenuData sMenuData) {
        boolean ret = false;
        switch (sMenuData.getSurroundingDataType()) {
            case 0:
                if (bean.getPoiList() == null || bean.getPoiList().size() == 0)
                    ret = true;
                break;
            case 1:
                if (bean.getCouponList() == null || bean.getCouponList().size() == 0)
                    ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 得到结果
     * 
     * @param result
     * @param surroundingMenu
     */
    private void gotResult(PoiListBean result, SurroundingPopMenuData surroundingMenu) {
        int type = surroundingMenu.getSurroundingDataType();
        // Reuses the stored data and menu for this type when they exist, and creates them when
        // they are null.
        SurroundingData oldData = SurroundingManager.getInstance().getSurroundingData(type);
        if (null == oldData) {
            oldData = new SurroundingData();
        }
        SurroundingPopMenuData oldMenu = oldData.getSurroundingMenuData();
        if (null == oldMenu) {
            oldMenu = new SurroundingPopMenuData();
            oldData.setSurroundingMenuData(oldMenu);
        }
        // Records the search point, which LoadMoreCmd later reads to fetch further pages around
        // the same place.
        oldData.setLastKnownLat(location.getLatitude());
        oldData.setLastKnownLon(location.getLongitude());

        oldData.setListBean(result);
        oldData.setTime(System.currentTimeMillis());
        oldMenu.updateSurroundingMenuData(surroundingMenu);
        
        // The updated data is stored before the list notification is sent, so the view receives
        // the type only after the new list is in place.
        SurroundingManager.getInstance().setSurroundingData(oldData);

        sendNotificationOnUiThread(SurroundingNotificationNames.SHOW_SURROUNDING_POI_LIST, type);
    }
}
