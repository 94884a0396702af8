/*
 * Two notification name constants for POI list updates, added to those inherited from
 * CommonNotificationNames; each value equals its own name.
 */
package com.zenvetix.ttx.module.common;

import com.zenvetix.ttx.module.CommonNotificationNames;

public interface CommonPoiNotificationNames extends CommonNotificationNames {

	public final static String SHOW_POI_LIST_UPDATE_DONE = "SHOW_POI_LIST_UPDATE_DONE";
	public final static String SHOW_POI_LIST_UPDATE_ERROR = "SHOW_POI_LIST_UPDATE_ERROR";
}
