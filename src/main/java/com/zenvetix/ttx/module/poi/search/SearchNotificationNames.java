package com.zenvetix.ttx.module.poi.search;

import com.zenvetix.ttx.module.CommonNotificationNames;

/**
 * Notification names for the search module. Each value equals its name, and notifications are
 * matched by this string.
 */
public interface SearchNotificationNames extends CommonNotificationNames {

    // Show Search main layout
    public static final String SHOW_SEARCH_MAIN = "SHOW_SEARCH_MAIN";

    // Execute goto categroy.
    public static final String CMD_SEARCH_GOTO_SEARCH_CATEGROY = "CMD_SEARCH_GOTO_SEARCH_CATEGROY";

    // Notify the mediator to update the city name.
    public static final String UPDATE_SEARCH_CITY_NAME = "UPDATE_SEARCH_CITY_NAME";

}
