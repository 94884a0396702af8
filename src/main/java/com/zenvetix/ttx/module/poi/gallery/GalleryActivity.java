/*
 * Supplies the facade name and class that CommonMvcActivity asks for. All screen logic lives in
 * GalleryFacade and the classes it sets up.
 */
package com.zenvetix.ttx.module.poi.gallery;

import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonMvcActivity;

/**
 * Pages through the photos of one POI. The content comes from GalleryManager, filled by the screen
 * that opens this one; GalleryStartupCmd sets up the mediator and proxy.
 */
public class GalleryActivity extends CommonMvcActivity {

	@Override
	protected String getFacadeName() {
		// The ActivityNames constant that ties this screen to its facade.
		return ActivityNames.POI_FEED_GALLERY;
	}

	@Override
	protected Class getFacadeClass() {
		return GalleryFacade.class;
	}
}
