/*
 * Holds the notification and command names used by the POI detail module, next to the common names
 * it inherits.
 */
package com.zenvetix.ttx.module.poi.detail;

import com.zenvetix.ttx.module.CommonNotificationNames;

public interface PoiDetailNotificationNames extends CommonNotificationNames {

	public static final String SHOW_SEARCH_DETAIL = "SHOW_SEARCH_DETAIL";
	/**
	 * Built from the base name, so it equals "SHOW_SEARCH_DETAIL_MAIN".
	 */
	public static final String SHOW_SEARCH_DETAIL_MAIN = SHOW_SEARCH_DETAIL + "_MAIN";
	public static final String UPDATE_DETAIL_LIKE_COUNT = "UPDATE_DETAIL_LIKE_COUNT";
	
	//signal
	public static final String CMD_DETAIL_GOTO_PHONE_CALL = "CMD_DETAIL_GOTO_PHONE_CALL";
	/**
	 * Each CMD_ name is registered to a command in PoiDetailFacade.
	 */
	public static final String CMD_DETAIL_GOTO_MAP = "CMD_DETAIL_GOTO_MAP";
	public static final String CMD_DETAIL_ADD_FAVORITE = "CMD_DETAIL_ADD_FAVORITE";
	public static final String CMD_DETAIL_GOTO_POI_RATING = "CMD_DETAIL_GOTO_POI_RATING";
	

}
