/*
 * Names of feed notifications for list refresh, history loading, and user image refresh outcomes,
 * each string equal to its constant's name, added to the inherited common notification names.
 */
package com.zenvetix.ttx.module.common;

import com.zenvetix.ttx.module.CommonNotificationNames;

/**
 * all common feed notification names.
 */
public interface CommonFeedNotificationNames extends CommonNotificationNames  {
    
    public String SHOW_FEED_LIST_REFRESH_DONE = "SHOW_FEED_LIST_REFRESH_DONE";
    public String SHOW_FEED_LIST_REFRESH_ERROR = "SHOW_FEED_LIST_REFRESH_ERROR";
    public String SHOW_FEED_LIST_LOAD_HISTORY_DONE = "SHOW_FEED_LIST_LOAD_HISTORY_DONE";
    public String SHOW_FEED_LIST_LOAD_HISTORY_ERROR = "SHOW_FEED_LIST_LOAD_HISTORY_ERROR";
    public String SHOW_FEED_USER_IMAGE_REFRESH_DONE = "SHOW_FEED_USER_IMAGE_REFRESH_DONE";
}
