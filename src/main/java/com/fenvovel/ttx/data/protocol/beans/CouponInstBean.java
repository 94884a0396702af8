/*
 * Represents one coupon instance held by a user, with its coupon data, POI, receipt, status, codes
 * and alert flags. Lookups fall back across duplicated fields. findPoiId tries the poiId field,
 * then poiInfo, then the coupon. getPoiInfo falls back to the coupon's POI, and getCouponBeanId
 * prefers the embedded coupon's id. isVaild gates isOutofDate and isAheadOfDate, which compare the
 * coupon's end and begin times with the current clock, so both return false for an invalid bean.
 */
package com.fenvovel.ttx.data.protocol.beans;

public class CouponInstBean {

    private long id;
    private CouponBean couponJson;
    /**
     * Zero means unset here. findCouponId then falls back to couponJson, while getCouponBeanId
     * prefers couponJson whenever it is present.
     */
    private long couponId; // duplicate coupon id parent.
    /**
     * Zero means unset here, and findPoiId then looks at poiInfo and then the coupon.
     */
    private long poiId; // duplicate poi id.

    private long userId;
    private String status;

    private long createTime;
    private CouponReceiptBean couponReceiptJson;
    
    /**
     * Both alert flags default to false until set.
     */
    private boolean startAlertDone;
    private boolean endAlertDone;

    private String extraCode;
    private String securityCode;
    public String getExtraCode() {
        return extraCode;
    }

    public void setExtraCode(String extraCode) {
        this.extraCode = extraCode;
    }

    private boolean isLiked;

    private PoiBean poiInfo;

    public long getCouponId() {
		return couponId;
	}

	public void setCouponId(long couponId) {
		this.couponId = couponId;
	}

	public long getPoiId() {
		return poiId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public CouponBean getCouponJson() {
        return couponJson;
    }

    public void setCouponJson(CouponBean couponJson) {
        this.couponJson = couponJson;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isStartAlertDone() {
        return startAlertDone;
    }

    public void setStartAlertDone(boolean startAlertDone) {
        this.startAlertDone = startAlertDone;
    }

    public boolean isEndAlertDone() {
        return endAlertDone;
    }

    public void setEndAlertDone(boolean endAlertDone) {
        this.endAlertDone = endAlertDone;
    }

    public CouponReceiptBean getCouponReceiptJson() {
        return couponReceiptJson;
    }

    public void setCouponReceiptJson(CouponReceiptBean couponReceiptJson) {
        this.couponReceiptJson = couponReceiptJson;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public PoiBean getPoiInfo() {
        // When poiInfo is null this reads couponJson.findPoi(), so couponJson must be non-null in
        // that case or a NullPointerException follows.
        return poiInfo != null ? poiInfo : couponJson.findPoi();
    }

    public void setPoiInfo(PoiBean poiInfo) {
        // When both the old and new POI exist and only the old one has a photo, the photo is
        // copied onto the incoming bean before it replaces the old one. A refresh without a photo
        // therefore keeps the previous photo, and the argument itself is changed.
        if(poiInfo!=null&&this.poiInfo!=null){
        	if(poiInfo.getPhoto()==null&&this.poiInfo.getPhoto()!=null){
        		poiInfo.setPhoto(this.poiInfo.getPhoto());
        	}
        }
        this.poiInfo = poiInfo;
    }

    public long findPoiId() {
    	// Example: poiId 0 and poiInfo id 42 returns 42. poiId 0 with poiInfo null or id 0 and a
    	// coupon present returns the coupon's findPoiId. With nothing set it returns 0.
    	if(poiId != 0){
    		return poiId;
    	}else if(poiInfo!=null&&poiInfo.getId() != 0){
    		return poiInfo.getId();
    	}else if(couponJson!=null){
    		return couponJson.findPoiId();
    	}else{
    		return poiId;
    	}
    }

    /**
     * get couponbean id.notice:get the instid,not inner couponbean id
     */
    @Deprecated
    public long findCouponId() {
    	// Example: couponId 0 and couponJson id 7 gives 7. couponId 5 gives 5 whatever couponJson
    	// holds. Both absent gives 0.
    	if(couponId != 0){
    		return couponId;
    	}else if(couponJson!=null){
    		return couponJson.getId();
    	}else{
    		return couponId;
    	}
    }

    public long getCouponBeanId() {
    	// Uses the reverse order of findCouponId: the embedded coupon's id wins, and couponId,
    	// possibly 0, is returned only when there is no coupon.
    	if(couponJson!=null){
    		return couponJson.getId();
    	}else{
    		return couponId;
    	}
    }

    /**
     * Copies fields shallowly, so couponJson, couponReceiptJson and poiInfo are shared with the
     * original. couponId, poiId, extraCode and securityCode are not copied and read as 0 or null
     * on the copy.
     */
    @Override
    public CouponInstBean clone() {
        CouponInstBean cI = new CouponInstBean();
        cI.id = id;
        cI.couponJson = couponJson;
        cI.userId = userId;
        cI.status = status;
        cI.createTime = createTime;
        cI.couponReceiptJson = couponReceiptJson;
        cI.poiInfo = poiInfo;
        cI.startAlertDone = startAlertDone;
        cI.endAlertDone = endAlertDone;
        cI.isLiked = isLiked;
        return cI;
    }

    public boolean isOutofDate() {
        boolean isout = false;
        // An invalid bean returns false. A valid one is out of date once the millisecond clock
        // passes the coupon's end time. For example, with end 1000, now 1001 gives true and now
        // 1000 gives false.
        if (isVaild()) {
            long expiredTime = couponJson.getEndTime();
            long currentTime = System.currentTimeMillis();
            if (currentTime > expiredTime) {
                isout = true;
            }
        }
        return isout;
    }

    public boolean isAheadOfDate() {
        boolean isahead = false;
        // Returns true only for a valid bean whose begin time is still ahead of the clock. At
        // exactly the begin time it returns false.
        if (isVaild()) {
            long begintime = couponJson.getBeginTime();
            long currentTime = System.currentTimeMillis();
            if (currentTime < begintime) {
                isahead = true;
            }
        }
        return isahead;
    }

    public boolean isVaild() {
        boolean isbasevaild = false;
        // Valid means the coupon has a positive id and a non-empty title, and the poiInfo field
        // itself has a positive id and a non-empty name. The coupon's fallback POI used by
        // getPoiInfo does not count here.
        isbasevaild = (couponJson != null && couponJson.getId() > 0 && couponJson.getTitle() != null
                && couponJson.getTitle().length() != 0 && poiInfo != null && poiInfo.getId() > 0
                && poiInfo.getName() != null && poiInfo.getName().length() != 0);
        return isbasevaild;
    }
}
