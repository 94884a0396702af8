/*
 * Holds the state that the coupon detail screen shares through the facade under NAME: the coupon
 * instance being shown and two flags recording where the screen was opened from. isArrived checks
 * whether the device's last known location is close to one of the coupon's shops.
 */
package com.zenvetix.ttx.module.coupondetail.model;

import android.location.Location;

import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.CommonProxy;
import com.zenvetix.ttx.module.common.CouponManager;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

import java.util.List;

public class CouponDetailProxy extends CommonProxy {
    public static String NAME = "CouponDetailProxy";
    
    /**
     * Arrival radius in raw degrees of latitude and longitude, compared against the plain
     * Euclidean distance in isArrived.
     */
    private static final double DISTANCE = 0.008;
    
    private CouponInstBean couponInstBean;

    private boolean isFromPoiDetail = false;
    private boolean isFromBarcode = false;
    public CouponDetailProxy(CommonMvcActivity activity) {
        super(activity, NAME);
    }

    public void setCouponInstBean(CouponInstBean couponInstBean) {
        this.couponInstBean = couponInstBean;
    }

    public CouponInstBean getCouponInstBean() {
        return couponInstBean;
    }

    public boolean isArrived() {
        boolean isArrived = false;
        Location location = TTXLocationManager.getInstance().getLastLocation();
        // A fix older than 120,000 ms (two minutes) counts as no location, and a missing coupon
        // instance or coupon JSON also gives false.
        if (location != null
                && System.currentTimeMillis() - location.getTime() < 2 * 60 * 1000
                && couponInstBean != null
                && couponInstBean.getCouponJson() != null) {

        
            CouponBean coupon = couponInstBean.getCouponJson();
            List<PoiBean> poiList = coupon.getPois();
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            PoiBean p = CouponManager
                    .getPoiForCoupon(lat, lon, poiList);
            if (null != p) {
                // Example: a shop 0.005 degrees north and 0.006 east of the fix lies
                // sqrt(0.000061) ≈ 0.0078 away, inside 0.008, so it counts as arrived.
                double x = p.getLat() - lat;
                double y = p.getLon() - lon;
                if (Math.sqrt(x * x + y * y) <= DISTANCE) {
                    isArrived = true;
                    // Records the matched shop on the coupon instance as a side effect of the
                    // check.
                    couponInstBean.setPoiInfo(p);
                }
            }
        }
        return isArrived;
    }

    public boolean isFromPoiDetail() {
        return isFromPoiDetail;
    }

    public void setFromPoiDetail(boolean isFromPoiDetail) {
        this.isFromPoiDetail = isFromPoiDetail;
    }


    public boolean isFromBarcode() {
        return isFromBarcode;
    }

    public void setFromBarcode(boolean isFromBarcode) {
        this.isFromBarcode = isFromBarcode;
    }
}
