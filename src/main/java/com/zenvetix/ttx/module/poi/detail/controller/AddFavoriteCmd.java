/*
 * Toggles the favorite state of the place shown on the detail screen. It takes the place from the
 * PoiDetailProxy registered with the facade and asks FavPoiManager whether it is already liked. It
 * then shifts the matching favorite count in the current hotspot by one and calls dislike or like.
 * Both callbacks mark the proxy's like action finished. They then send, on the UI thread, either a
 * like-count update or a network error.
 */
package com.zenvetix.ttx.module.poi.detail.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.FavPoiManager;
import com.zenvetix.ttx.module.common.HotspotManager;
import com.zenvetix.ttx.module.poi.detail.model.PoiDetailProxy;
import com.fenvovel.ttx.data.protocol.beans.HotspotBean;
import com.fenvovel.ttx.data.protocol.beans.HotspotPoiBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;

public class AddFavoriteCmd extends CommonCmd {

	/**
	 * Captured before the request starts, so the callbacks send !isLiked, the new state: a place
	 * liked before sends false, one not liked sends true.
	 */
	private boolean isLiked = false;

	public AddFavoriteCmd(CommonMvcActivity activity) {
		super(activity);
	}

	@Override
	public void execute(INotification notification) {
		final PoiDetailProxy proxy = (PoiDetailProxy) getFacade().retrieveProxy(PoiDetailProxy.PROXY_NAME);
		PoiBean poi = proxy.getPoi().getPoiBean();
		isLiked = FavPoiManager.getInstance().isLike(poi);
		if (isLiked) {
			HotspotBean hotspotBean = HotspotManager.getInstance().getCurrentHotspotBean();
			// The hotspot count is adjusted as soon as the command runs, before the server
			// answers; with no current hotspot or no pois, nothing is adjusted.
			if (hotspotBean != null && hotspotBean.getPois() != null) {
				for (HotspotPoiBean hotspotPoiBean : hotspotBean.getPois()) {
					// A hotspot entry matches on either of the place's two ids, and the break
					// stops after the first match, so at most one entry changes.
					if (hotspotPoiBean.getId() == poi.getTnPoiId() || hotspotPoiBean.getId() == poi.getId()) {
						hotspotPoiBean.setFavCount(hotspotPoiBean.getFavCount() - 1);
						break;
					}
				}
			}
			FavPoiManager.getInstance().dislike(poi, new FavPoiManager.IFavPoiCallback() {

				@Override
				public void success(List<PoiBean> result) {
					// The flag is reset on success and on failure alike, so it does not stay
					// pending after a reply.
					proxy.setLikeActionFinish(true);
					sendNotificationOnUiThread("UPDATE_DETAIL_LIKE_COUNT", !isLiked);
				}

				@Override
				public void fail() {
					proxy.setLikeActionFinish(true);
					sendNotificationOnUiThread("SHOW_COMMON_NETWORK_ERROR");
				}
			});
		} else {
			HotspotBean hotspotBean = HotspotManager.getInstance().getCurrentHotspotBean();
			if (hotspotBean != null && hotspotBean.getPois() != null) {
				for (HotspotPoiBean hotspotPoiBean : hotspotBean.getPois()) {
					if (hotspotPoiBean.getId() == poi.getTnPoiId() || hotspotPoiBean.getId() == poi.getId()) {
						hotspotPoiBean.setFavCount(hotspotPoiBean.getFavCount() + 1);
						break;
					}
				}
			}
			FavPoiManager.getInstance().like(activity, poi, new FavPoiManager.IFavPoiCallback() {

				@Override
				public void success(List<PoiBean> result) {
					proxy.setLikeActionFinish(true);
					sendNotificationOnUiThread("UPDATE_DETAIL_LIKE_COUNT", !isLiked);
					// Only a successful like is logged; a dislike sends the update without an
					// event.
					ClientLogger.logEvent("EVENT_POI_DETAIL_OPERATE", activity,
							"poi_detail_operate", "fav_btn_click", "poi_id",
							String.valueOf(proxy.getPoiId()));
				}

				@Override
				public void fail() {
					proxy.setLikeActionFinish(true);
					sendNotificationOnUiThread("SHOW_COMMON_NETWORK_ERROR");
				}
			});
		}
	}
}
