package com.zenvetix.ttx.module.poi.selector;

import com.zenvetix.ttx.module.CommonNotificationNames;

/**
 * Notification names of poi selector module
 * 
 */
public interface SelectorNotificationNames extends CommonNotificationNames {

	/*
	 * Event States
	 */
	/** no gps alert*/
	public static final String SHOW_NO_GPS = "SHOW_NO_GPS";
	/** no gps error*/
	public static final String SHOW_NO_GPS_ERROR = "SHOW_NO_GPS_ERROR";
	/** show selector main */
    public static final String SHOW_SELECTOR_MAIN = "SHOW_SELECTOR_MAIN";
    /**update selector main*/
    public static final String UPDATE_SELECTOR_MAIN = "UPDATE_SELECTOR_MAIN";
    
	/*
	 * Command Names
	 */
    
	/** request POI */
	public static final String CMD_REQUEST_POI = "CMD_REQUEST_POI";
	/** request POI by keyword */
    public static final String CMD_REQUEST_POI_BY_KEYWORD = "CMD_REQUEST_POI_BY_KEYWORD";
    /** refresh GPS */
    public static final String CMD_REFRESH_GPS = "CMD_REFRESH_GPS";
    /** return select */
    public static final String CMD_RETURN_SELECT = "CMD_RETURN_SELECT";
    
    
}
