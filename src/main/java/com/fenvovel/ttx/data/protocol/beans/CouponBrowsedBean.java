/*
 * Extends the simple response with coupons that changed, keyed by a Long id, and a list of newly
 * added coupons. A timeline value travels with both.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;
import java.util.Map;

public class CouponBrowsedBean extends SimpleResponseBean {
    /** changed coupon data */
    private Map<Long, CouponBean> updateCoupons;

    /** added coupon data */
    private List<CouponBean> newCoupons;

    /**
     * Read and written through getTimeLine and setTimeLine, while the field itself is spelled
     * timeline.
     */
    private long timeline;

    public List<CouponBean> getNewCoupons() {
        return newCoupons;
    }

    public void setNewCoupons(List<CouponBean> newCoupons) {
        this.newCoupons = newCoupons;
    }

    public Map<Long, CouponBean> getUpdateCoupons() {
        return updateCoupons;
    }

    public void setUpdateCoupons(Map<Long, CouponBean> updateCoupons) {
        this.updateCoupons = updateCoupons;
    }

    public long getTimeLine() {
        return timeline;
    }

    public void setTimeLine(long timeLine) {
        this.timeline = timeLine;
    }

}
