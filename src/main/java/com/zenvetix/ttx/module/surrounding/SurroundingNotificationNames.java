/*
 * Defines the notification names shared by the nearby activity, its commands and its mediator. The
 * SHOW_ and UPDATE_ names signal the view, and the CMD_ names are mapped to commands in
 * SurroundingFacade. Each value is the same as its constant name.
 */
package com.zenvetix.ttx.module.surrounding;

import com.zenvetix.ttx.module.common.CommonPoiNotificationNames;

public interface SurroundingNotificationNames extends CommonPoiNotificationNames {
    //show main layout
    String SHOW_MAIN = "SHOW_MAIN";
    //show loading
    String SHOW_LOADING = "SHOW_LOADING";
    // dialog提示gps错误信息
    String SHOW_NO_GPS_ERROR = "SHOW_NO_GPS_ERROR";
    // dialog提示loading错误信息
    String SHOW_LOADING_ERROR = "SHOW_LOADING_ERROR";
    // dialog提示无搜索结果
    String SHOW_NO_RESULT_ERROR = "SHOW_NO_RESULT_ERROR";
    // show poi list
    String SHOW_SURROUNDING_POI_LIST = "SHOW_SURROUNDING_POI_LIST";
    String SHOW_TURN_ON_LOCATION_SERVICE = "SHOW_TURN_ON_LOCATION_SERVICE";
    String SHOW_NO_GPS = "SHOW_NO_GPS";
    // 更新tab
    String UPDATE_TAB = "UPDATE_TAB";
    String SHOW_REFRESH_LIST = "SHOW_REFRESH_LIST";
    // load more success
    String UPDATE_LOAD_MORE_SUCCESS = "UPDATE_LOAD_MORE_SUCCESS";
    // load more fail
    String UPDATE_LOAD_MORE_ERROR = "UPDATE_LOAD_MORE_ERROR";

    /**
     * CMD_GET_POI_COUPON runs GetHotPoiCmd and expects a SurroundingPopMenuData body.
     * CMD_LOAD_MORE expects the same kind of body.
     */
    String CMD_GET_GPS = "CMD_GET_GPS";
    String CMD_LOAD_MORE = "CMD_LOAD_MORE";
    String CMD_GET_POI_COUPON = "CMD_GET_POI_COUPON";
}
