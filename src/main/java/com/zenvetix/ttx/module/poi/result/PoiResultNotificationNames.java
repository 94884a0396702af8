/*
 * Names of the notifications used on the POI result screen, added to the common set from
 * CommonNotificationNames. The four CMD_ names are bound to commands in PoiResultFacade. The
 * activity and commands send these values as string literals, so changing a value here means
 * changing every matching literal too.
 */
package com.zenvetix.ttx.module.poi.result;

import com.zenvetix.ttx.module.CommonNotificationNames;

public interface PoiResultNotificationNames extends CommonNotificationNames {

    public static final String CMD_GET_POI_AND_COUPON = "CMD_GET_POI_AND_COUPON";

    public static final String CMD_RESULT_LOAD_MORE = "CMD_RESULT_LOAD_MORE";

    public static final String CMD_SORT_POI_COUPON = "CMD_SORT_POI_COUPON";

    public static final String CMD_SEARCH_NEARBY = "CMD_SEARCH_NEARBY";

    public static final String SHOW_SEARCH_POI_RESULT = "SHOW_SEARCH_POI_RESULT";

    public static final String SHOW_REFRESH_LIST = "SHOW_REFRESH_LIST";

    public static final String SHOW_POI_CATEGORY_LIST = "SHOW_POI_CATEGORY_LIST";

    public static final String SHOW_SORT_RESULT_LIST = "SHOW_SORT_RESULT_LIST";

    public static final String SHOW_POI_AND_COUPON_LIST = "SHOW_POI_AND_COUPON_LIST";

    public static final String UPDATE_SEARCH_POI_RESULT_BY_CATEGROY = "UPDATE_SEARCH_POI_RESULT_BY_CATEGROY";

    public static final String UPDATE_CAPTURE_KEYWORD = "UPDATE_CAPTURE_KEYWORD";

    /**
     * Sent with the CBD display name as its body, once a matching CBD code has been found.
     */
    public static final String UPDATE_SEARCH_POI_RESULT_BY_BUSINESS_AREA = "UPDATE_SEARCH_POI_RESULT_BY_BUSINESS_AREA";

    public static final String UPDATE_SWITCH_TO_PREVIOUS_ORDER = "UPDATE_SWITCH_TO_PREVIOUS_ORDER";

    public static final String UPDATE_LOAD_MORE_SUCCESS = "UPDATE_LOAD_MORE_SUCCESS";

    /**
     * LoadMorePoiCmd sends this with the isCoupon Boolean as its body, which tells the handler
     * which list failed.
     */
    public static final String UPDATE_LOAD_MORE_NETWORK_ERROR = "UPDATE_LOAD_MORE_NETWORK_ERROR";

    public static final String UPDATE_SEARCH_NETWORK_ERROR = "UPDATE_SEARCH_NETWORK_ERROR";

    public static final String SHOW_LOADING_VIEW = "SHOW_LOADING_VIEW";

    public static final String HIDE_LOADING_VIEW = "HIDE_LOADING_VIEW";

    /**
     * Sent instead of a search whenever the city code is null or blank.
     */
    public static final String NOTIFY_SELECT_CITY = "NOTIFY_SELECT_CITY";

    public static final String UPDATE_SEARCH_NEARBY_ERROR = "UPDATE_SEARCH_NEARBY_ERROR";

}
