/*
 * Declares gallery notification and command names on top of the shared set; each value equals its
 * constant's name, so a literal such as the one GalleryFacade registers matches the constant.
 */
package com.zenvetix.ttx.module.poi.gallery;

import com.zenvetix.ttx.module.CommonNotificationNames;

public interface GalleryNotificationNames extends CommonNotificationNames {
	public static final String SHOW_POI_PHOTO_MAIN = "SHOW_POI_PHOTO_MAIN";
	public static final String SHOW_POI_FEED_GALLERY = "SHOW_POI_FEED_GALLERY";
	public static final String SHOW_POI_FEED_GRID = "SHOW_POI_FEED_GRID";
	public static final String CMD_LOAD_MORE_PHOTO = "CMD_LOAD_MORE_PHOTO";
	public static final String CMD_GOTO_FEED_DETAIL = "CMD_GOTO_FEED_DETAIL";
	public static final String UPDATE_POI_FEED_GRID = "UPDATE_POI_FEED_GRID";
}
