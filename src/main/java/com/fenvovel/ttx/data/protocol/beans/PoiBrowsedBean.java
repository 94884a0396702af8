/*
 * Extends the simple response with newly added POIs and a timeline value, like the coupon browse
 * result but without an update map.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

public class PoiBrowsedBean extends SimpleResponseBean {
	/** added POI data */
	private List<PoiBean> newPois;

	private long timeline;

	public List<PoiBean> getNewPois() {
		return newPois;
	}

	public void setNewPois(List<PoiBean> newPois) {
		this.newPois = newPois;
	}

	public long getTimeLine() {
		return timeline;
	}

	public void setTimeLine(long timeLine) {
		this.timeline = timeLine;
	}

}
