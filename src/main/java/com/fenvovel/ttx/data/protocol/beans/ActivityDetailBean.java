/*
 * Groups an activity with its POI and coupon as one detail result. Each part stays null until its
 * setter is called.
 */
package com.fenvovel.ttx.data.protocol.beans;

public class ActivityDetailBean {
    private ActivityBean activity;
    private PoiBean poi;
    private CouponBean coupon;

    public ActivityBean getActivity() {
        return activity;
    }

    public void setActivity(ActivityBean activity) {
        this.activity = activity;
    }

    public PoiBean getPoi() {
        return poi;
    }

    public void setPoi(PoiBean poi) {
        this.poi = poi;
    }

    public CouponBean getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponBean coupon) {
        this.coupon = coupon;
    }

}
