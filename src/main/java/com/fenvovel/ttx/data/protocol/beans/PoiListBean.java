/*
 * Holds one page of POI search results and the coupons returned with it. Both lists stay null
 * until set and are handed back as the same references.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

/**
 * One page of a POI search.
 */
public class PoiListBean {
    private List<PoiBean> poiList;
    private List<CouponBean> couponList;
    /** number of results on the server, not only on this page */
    private int totalResult;

    public List<PoiBean> getPoiList() {
        return poiList;
    }

    public void setPoiList(List<PoiBean> poiList) {
        this.poiList = poiList;
    }

    public List<CouponBean> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<CouponBean> couponList) {
        this.couponList = couponList;
    }

    /**
     * Compare this with the size of poiList to tell whether more pages remain.
     */
    public int getTotalResult() {
        return totalResult;
    }

    public void setTotalResult(int totalResult) {
        this.totalResult = totalResult;
    }
}
