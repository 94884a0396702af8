/*
 * Collects the JSON keys for coupons, the poi they belong to, their price variants and their use
 * records, plus the code tables for result codes, coupon kinds, use and record status, source and
 * redemption method. Several keys share one string, so what a key means depends on which JSON
 * object it is read from. Result codes, coupon kinds and use status are strings compared by value;
 * record status, source and usage method are ints.
 */
package com.fenvovel.ttx.data.protocol;

public interface ICouponProtocol {

    public static final String ATTR_USER_ID = "userId";
    public static final String ATTR_COUPON_VALID_COUNT = "validCount";
    public static final String ATTR_COUPON_JSON = "couponJson";
    public static final String ATTR_COUPON_RECEIPT = "couponReceiptJson";

    public static final String ATTR_COUPON_ID = "id";

    public static final String ATTR_COUPON_PHOTO_ID = "photoId";
    
    /**
     * Same string as ATTR_COUPON_POI_TYPE and ATTR_COUPON_DISCOUNT_TYPE; the three can be told
     * apart only by the object that carries them.
     */
    public static final String ATTR_COUPON_TYPE = "type";
    
    public static final String ATTR_COUPON_NAME = "name";
    
    public static final String ATTR_COUPON_POI = "poi";
    
    public static final String ATTR_COUPON_POI_TYPE = "type";
    
    public static final String ATTR_COUPON_POI_ID = "poiId";
    
    public static final String ATTR_COUPON_POI_BRAND_ID = "brandId";
    
    public static final String ATTR_COUPON_POI_NAMES = "poiName";
    
    public static final String ATTR_COUPON_STATUS = "status";
    
    public static final String ATTR_COUPON_TITLE = "title";

    /**
     * Same key as ATTR_COUPON_PHOTO_ID, so both constants read the same field.
     */
    public static final String ATTR_COUPON_PHOTO = "photoId";

    public static final String ATTR_COUPON_CONTENT = "content";

    public static final String ATTR_COUPON_HIGHLIGHT = "highlight";

    public static final String ATTR_COUPON_START_TIME = "beginTime";

    public static final String ATTR_COUPON_END_TIME = "endTime";

    public static final String ATTR_COUPON_DESC = "desc";

    public static final String ATTR_COUPON_CREATE_TIME = "createTime";

    public static final String ATTR_COUPON_UPDATE_TIME = "updateTime";

    public static final String ATTR_COUPON_USED_TIME = "usedTime";

    public static final String ATTR_COUPON_FORWARD_COUNTS = "forwardCounts";

    public static final String ATTR_COUPON_PRICEOFF = "priceOff";

    /**
     * Same key string as ATTR_COUPON_CASH_PRICE.
     */
    public static final String ATTR_COUPON_PRICEOFF_PRICE = "price";

    public static final String ATTR_COUPON_PRICEOFF_ORIGINAL_PRICE = "originalPrice";

    public static final String ATTR_COUPON_ARRIVED_ARRIVED_PRICE = "arrivedPrice";

    public static final String ATTR_COUPON_ARRIVED_REDUCED_PRICE = "reducedPrice";

    public static final String ATTR_COUPON_ARRIVED_LEVEL = "arrivedLevel";

    public static final String ATTR_COUPON_DISCOUNT_RATE = "rate";

    /**
     * The credit-card type is carried under the caption key, not under a key named type.
     */
    public static final String ATTR_COUPON_CREDITCARD_TYPE = "caption";

    public static final String ATTR_COUPON_CASH_PRICE = "price";

    public static final String ATTR_COUPON_DYNAMIC_PROP = "dynamicProp";

    public static final String ATTR_COUPON_DYNAMIC_PROP_CLAUSE = "clause";

    public static final String ATTR_COUPON_POI_DETAIL = "poiInfo";

    public static final String ATTR_COUPON_DISCOUNT_TYPE = "type";

    // mine【下载优惠劵】
    public static final String ATTR_COUPON_USED_DOWNLAODED_ID = "instId";
    // mine【消费优惠劵】
    public static final String ATTR_COUPON_USED_COUPON_ID = "couponId";
    public static final String ATTR_COUPON_USED_SHOW_NO = "showNo";
    public static final String ATTR_COUPON_USED_RECEIPT_ID = "receiptId";
    public static final String ATTR_COUPON_VALIDITY_START_TIME = "validityStartTime";
    public static final String ATTR_COUPON_VALIDITY_END_TIME = "validityEndTime";

    /**
     * Result codes are strings, so compare them with equals rather than ==. Each value is unique,
     * so a code maps to one outcome, although the codes are not listed in numeric order.
     */
    public interface ResCode {

        public static final String SUCCESS = "0";
        public static final String NOT_EXIST = "2";
        public static final String CAN_NOT_USE_NOW = "4";
        public static final String INVALID_EXTRA_CODE = "6";
        public static final String SYSTEM_ERROR = "500";
        public static final String SALESCLERK_INPUT_ERROR = "501";
        public static final String DOWNLOAD_ALREADY = "3";
        public static final String EXCEED_USE_TIMES = "5";
        public static final String COUPON_POI_NOT_MATCH = "7";
    }

    /**
     * String equality is case-sensitive, so only upper-case values from the server match these
     * kind names.
     */
    public interface CouponTypes {

        public static final String COUPON_PLAIN = "PLAIN";
        public static final String COUPON_PRICEOFF = "PRICEOFF";
        public static final String COUPON_CASH = "CASH";
        public static final String COUPON_ARRIVED = "ARRIVED";
        public static final String COUPON_DISCOUNT = "DISCOUNT";
        public static final String COUPON_CREDITCARD = "CREDITCARD";
        public static final String COUPON_BRAND = "BRAND";
        public static final String COUPON_IMAGE = "IMAGE";
        public static final String COUPON_OTHER = "OTHER";

    }

    /**
     * Use status is the string "0" or "1", while CouponStatus below uses ints, so the two cannot
     * be compared directly.
     */
    public interface CouponUseStatus {

        public static final String COUPON_USED = "1";
        public static final String COUPON_UNUSED = "0";

    }

    public interface CouponStatus {

        public static final int COUPON_STATUS_ACTIVE = 0;
        public static final int COUPON_STATUS_DELETE = 1;
        /**
         * UNKNOWN is 100, well apart from the active 0 and deleted 1 values, so it never collides
         * with them.
         */
        public static final int COUPON_STATUS_UNKNOWN = 100;

    }

    public interface SourceId {

        /**
         * The unknown source is negative, so it cannot collide with the real source id 7.
         */
        public static final int UNKNOWN = -1;// 未知
        public static final int DINGDING = 7;// 叮叮

    }

    public interface UsageType {

        /**
         * 0 means the method is unknown; the real redemption methods run from 1 to 6.
         */
        public static final int UNKNOWN = 0;// 未知
        public static final int SHOW = 1;// 出示二维码
        public static final int OFFLINE = 2;// 扫描二维码
        public static final int ONLINE = 3;// 根据showNo使用
        public static final int SMS = 4;// 短信验证码
        public static final int SECURITY_CODE = 5;// 安全码验证
        public static final int DD_VERIFY = 6;// 叮叮消费

    }
}
