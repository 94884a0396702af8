/*
 * Notification names shared by mediators, commands and activities; each value equals its
 * constant's name, and CommonMediator matches them with equals.
 */
package com.zenvetix.ttx.module;

public interface CommonNotificationNames {

    public static final String CMD_COMMON_STARTUP = "CMD_COMMON_STARTUP";

    public static final String HIDE_POPUP = "HIDE_POPUP";

    /**
     * show no result, for search result list
     */
    String SHOW_NO_RESULTS = "SHOW_NO_RESULTS";

    /**
     * notify mediator with new advertisement
     */
    String UPDATE_ADVERTISEMENT = "UPDATE_ADVERTISEMENT";

    /**
     * The body is either a String message or an Integer string resource id.
     */
    String SHOW_COMMON_TOAST_MESSAGE = "SHOW_COMMON_TOAST_MESSAGE";

    String SHOW_COMMON_NETWORK_ERROR = "SHOW_COMMON_NETWORK_ERROR";

    String UPDATE_LIKE_NUM = "UPDATE_LIKE_NUM";

    String UPDATE_SHARE_NUM = "UPDATE_SHARE_NUM";
}
