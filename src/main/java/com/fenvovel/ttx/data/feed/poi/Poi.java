/*
 * Pairs a PoiBean with an optional CouponBean, both of which can be replaced freely after
 * construction, and offers convenience reads over the POI bean. The business hour, phone and
 * address reads return an empty string when no POI bean is set. getLabel and hasMultiCoupon
 * dereference the bean directly, so they throw NullPointerException after the no-argument
 * constructor until setPoiBean is called.
 */
package com.fenvovel.ttx.data.feed.poi;

import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

import java.util.Map;

public class Poi
{

    private PoiBean poiBean;
    private CouponBean couponBean;

    public Poi()
    {

    }

    public Poi(PoiBean bean)
    {
        poiBean = bean;
    }

    public PoiBean getPoiBean()
    {
        return poiBean;
    }
    
    public CouponBean getCouponBean(){
        return couponBean;
    }

    public void setPoiBean(PoiBean poiBean)
    {
        this.poiBean = poiBean;
    }

    public void setCouponBean(CouponBean couponBean) {
        this.couponBean = couponBean;
    }

    public String getBusinessHour()
    {
        return poiBean == null ? "" : poiBean.getBusinessHour();
    }

    public String getPhone()
    {
        return poiBean == null ? "" : poiBean.getPhone();
    }

    public String getAddress()
    {
        return poiBean == null ? "" : poiBean.getAddress();
    }

    public String getLabel()
    {
        return poiBean.getLabel();
    }
    
    /**
     * True only when the POI's extra map exists and contains a "couponList" key, whatever its
     * value, even null or an empty list.
     */
    public boolean hasMultiCoupon(){
        boolean res = false;
        Map map = poiBean.getExtra();
        if(map != null && map.containsKey("couponList")){
            res = true;
        }
        return res;
    }
}
