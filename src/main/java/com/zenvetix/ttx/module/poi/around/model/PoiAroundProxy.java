/*
 * Holds the state for the nearby-places screen: the place being viewed, which tab to open first,
 * and the transit and business-area lists fetched for it. Its registered name is used to look it
 * up, and its lists are read by PoiAroundMediator, where a null list means that tab's data has not
 * been loaded yet.
 */
package com.zenvetix.ttx.module.poi.around.model;

import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.CommonProxy;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.CbdBean;
import com.fenvovel.ttx.data.protocol.beans.TransitBean;

import java.util.List;

public class PoiAroundProxy extends CommonProxy {
	public static final String PROXY_NAME = "PoiAroundProxy";
	private Poi poi;
	private List<TransitBean> transitList;
	private List<CbdBean> cbdList;
	private int index;

	public PoiAroundProxy(CommonMvcActivity context) {
		super(context, PROXY_NAME);
	}

	public Poi getPoi() {
		return poi;
	}

	public void setPoi(Poi poi) {
		this.poi = poi;
	}

	/**
	 * Returns 0 when either the place or its bean is missing, so callers never have to check for
	 * null.
	 */
	public long getPoiId() {
		return poi != null && poi.getPoiBean() != null ? poi.getPoiBean()
				.getId() : 0;
	}

	/**
	 * Returns an empty string rather than null when either the place or its bean is missing.
	 */
	public String getPoiCity() {
		return poi != null && poi.getPoiBean() != null ? poi.getPoiBean()
				.getCity() : "";
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setTransitList(List<TransitBean> list) {
		transitList = list;

	}

	public void setCbdList(List<CbdBean> list) {
		cbdList = list;

	}

	public List<TransitBean> getTransitList() {
		return transitList;
	}

	public List<CbdBean> getCbdList() {
		return cbdList;
	}

}
