/*
 * Fetches another page of POI photos. It reads the POI id and page index from the registered
 * GalleryProxy and sends a request for 80 items through NetworkTask. When a reply arrives, it
 * appends the returned feeds and users to the proxy.
 */
package com.zenvetix.ttx.module.poi.gallery.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.gallery.model.GalleryProxy;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.LoadPoiPhotoRequest;
import com.zenvetix.ttx.network.protocal.LoadPoiPhotoResponse;
import com.fenvovel.ttx.data.protocol.beans.PoiFeedBean;

import org.puremvc.java.multicore.interfaces.INotification;

public class LoadMorePhotoCmd extends CommonCmd {

	public LoadMorePhotoCmd(CommonMvcActivity activity) {
		super(activity);
	}

	@Override
	public void execute(INotification notification) {
		// The cast assumes GalleryStartupCmd has already registered the proxy under this name.
		final GalleryProxy proxy = (GalleryProxy) (getFacade().retrieveProxy(GalleryProxy.PROXY_NAME));
		long poiId = proxy.getPoiId();
		int pageIndex = proxy.getPageIndex();
		// Same 80-item page size that GalleryProxy.setCount uses to decide whether more photos
		// exist.
		int count = 80;

		LoadPoiPhotoRequest request = new LoadPoiPhotoRequest(poiId, pageIndex,
				count);
		NetworkTask.execute(request, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				LoadPoiPhotoResponse loadResponse = new LoadPoiPhotoResponse(
						response);
				PoiFeedBean poiFeed = loadResponse.getPoiFeedBean();
				// A reply without a feed bean is dropped; this command never changes the proxy's
				// page index.
				if (poiFeed != null) {
					proxy.addFeedBean(poiFeed.getFeedList(),
							poiFeed.getUserList());
				}
			}
		});
	}
}
