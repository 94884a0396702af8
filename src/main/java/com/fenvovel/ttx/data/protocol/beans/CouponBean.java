/*
 * Models a coupon received from the server, with its display data, validity window, usage type,
 * source, type-specific values, the places it applies to and, for a brand coupon, its child
 * coupons. Most members are plain accessors. findPoi resolves a single place by preferring poiInfo
 * over the pois list, and findPoiId builds on it, turning a missing place into the id 0.
 * childCoupon holds CouponBean objects, so coupons nest one level inside another.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;
import java.util.Map;

/**
 * A coupon as the server sends it.
 */
public class CouponBean {
    private long id;
    private String title;
    /** PLAIN, PRICEOFF, CASH, ARRIVED, DISCOUNT, CREDITCARD, BRAND, IMAGE or OTHER */
    private String type;
    /** 0 active, 1 deleted */
    private int status;
    private String desc;
    private String photoId;
    private String feedPhoto;
    /** epoch milliseconds */
    private long beginTime;
    /** epoch milliseconds */
    private long endTime;
    /** how the coupon is used (0-6); 3 and 4 are applied on the server */
    private long usageType;
    private String qrCode;
    private String source;
    private int sourceId;
    private String sourceDesc;
    private String sourceLink;
    /** the current user has this brand coupon as favorite */
    private boolean brandFav;
    /** type-specific values (price, rate, clause, highlight, qrcode...) */
    private Map<String, Object> dynamicProp;
    /** all POIs where the coupon can be used */
    private List<PoiBean> pois;
    /** the POI the coupon is shown for, may be null */
    private PoiBean poiInfo;
    /** coupons of a brand coupon */
    private CouponBean[] childCoupon;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Plain int; 0 and 1 are the only values named, and nothing here rejects others.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getFeedPhoto() {
        return feedPhoto;
    }

    public void setFeedPhoto(String feedPhoto) {
        this.feedPhoto = feedPhoto;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getUsageType() {
        return usageType;
    }

    /**
     * Stored as a long, though the values named run only from 0 to 6.
     */
    public void setUsageType(long usageType) {
        this.usageType = usageType;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }

    public void setSourceDesc(String sourceDesc) {
        this.sourceDesc = sourceDesc;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public boolean isBrandFav() {
        return brandFav;
    }

    public void setBrandFav(boolean brandFav) {
        this.brandFav = brandFav;
    }

    /**
     * Values come back as Object, so each reader must cast or convert by the key it expects.
     */
    public Map<String, Object> getDynamicProp() {
        return dynamicProp;
    }

    public void setDynamicProp(Map<String, Object> dynamicProp) {
        this.dynamicProp = dynamicProp;
    }

    public List<PoiBean> getPois() {
        return pois;
    }

    public void setPois(List<PoiBean> pois) {
        this.pois = pois;
    }

    public PoiBean getPoiInfo() {
        return poiInfo;
    }

    public void setPoiInfo(PoiBean poiInfo) {
        this.poiInfo = poiInfo;
    }

    /**
     * Returns the array itself; null when no child coupons were set.
     */
    public CouponBean[] getChildCoupon() {
        return childCoupon;
    }

    public void setChildCoupon(CouponBean[] childCoupon) {
        this.childCoupon = childCoupon;
    }

    /**
     * The coupon's POI: poiInfo when set, otherwise the first of pois; null when there is none.
     */
    public PoiBean findPoi() {
        // poiInfo wins even when pois is non-empty, so a coupon shown for one POI reports that POI
        // and not the first listed.
        if (poiInfo != null) {
            return poiInfo;
        }
        // The size check keeps get(0) from throwing on an empty list; an empty or null list falls
        // through to null.
        if (pois != null && pois.size() > 0) {
            return pois.get(0);
        }
        return null;
    }

    /**
     * Id of findPoi(), or 0 when the coupon has no POI.
     */
    public long findPoiId() {
        PoiBean poi = findPoi();
        // With poiInfo of id 42 this returns 42; with poiInfo null and pois empty it returns 0.
        return poi == null ? 0 : poi.getId();
    }
}
