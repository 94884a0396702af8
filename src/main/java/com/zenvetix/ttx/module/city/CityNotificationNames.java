/*
 * Names of the notifications the city module's command and mediator send through the facade, added
 * to the common ones.
 */
package com.zenvetix.ttx.module.city;

import com.zenvetix.ttx.module.CommonNotificationNames;

public interface CityNotificationNames extends CommonNotificationNames {
	
    /** 显示城市首页*/
    String SHOW_CITY_MAIN  = "SHOW_CITY_MAIN";
    /** 显示所有城市*/
    String SHOW_CITY_ALL  = "SHOW_CITY_ALL";
    /** 更新城市列表*/
    String UPDATE_CITY_LIST  = "UPDATE_CITY_LIST";
    /** 显示GPS的城市*/
    String SHOW_GPS_CITY  = "SHOW_GPS_CITY";
    
    /**
     * The facade maps this name to GPSCityStartupCmd.
     */
    String CMD_GET_GPS_CITY = "CMD_GET_GPS_CITY";
    
    /**
     * CityActivity sends this when back is pressed outside the hot-city page.
     */
    String BACK_TO_CITY_MAIN = "BACK_TO_CITY_MAIN";

}
