/*
 * Starts the gallery module. It takes the GalleryActivity from the notification body and registers
 * a new mediator and proxy with the facade. It then copies the POI id, count, selected index, and
 * the feeds with their users from the GalleryManager singleton into the proxy. Finally it sends
 * SHOW_POI_PHOTO_MAIN with the proxy as the body.
 */
package com.zenvetix.ttx.module.poi.gallery.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.gallery.GalleryActivity;
import com.zenvetix.ttx.module.poi.gallery.GalleryNotificationNames;
import com.zenvetix.ttx.module.poi.gallery.model.GalleryManager;
import com.zenvetix.ttx.module.poi.gallery.model.GalleryProxy;
import com.zenvetix.ttx.module.poi.gallery.view.GalleryMediator;

import org.puremvc.java.multicore.interfaces.INotification;

public class GalleryStartupCmd extends CommonCmd {

	public GalleryStartupCmd(CommonMvcActivity activity) {
		super(activity);
	}

	@Override
	public void execute(INotification notification) {
		GalleryActivity _activity = (GalleryActivity) notification.getBody();
		GalleryMediator mediator = new GalleryMediator(_activity);
		GalleryProxy proxy = new GalleryProxy(_activity);

		// Both are registered before the notification goes out, so the mediator is in place when
		// it is sent and LoadMorePhotoCmd can later retrieve the proxy by name.
		getFacade().registerMediator(mediator);
		getFacade().registerProxy(proxy);

		handleProxy(_activity, proxy);
	}

	private void handleProxy(GalleryActivity _activity, GalleryProxy proxy) {
		long poiId = GalleryManager.getInstance().getPoiId();
		int count = GalleryManager.getInstance().getCount();
		int index = GalleryManager.getInstance().getSelectedIndex();
		proxy.setPoiId(poiId);
		// setCount also clears hasMorePhoto when the count is under 80.
		proxy.setCount(count);
		proxy.setImageIndex(index);
		proxy.addUserIntoFeed(GalleryManager.getInstance().getFeedList(),
				GalleryManager.getInstance().getUserList());

		sendNotification(GalleryNotificationNames.SHOW_POI_PHOTO_MAIN, proxy);
	}
}
