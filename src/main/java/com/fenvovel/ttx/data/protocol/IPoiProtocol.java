/*
 * Defines the JSON keys for a poi record: identity and category, location, contact details,
 * counts, flags and timestamps. Every key string in the outer interface is distinct, so a poi
 * object can be read field by field without two constants hitting the same field. PoiExtraProtocol
 * holds the keys that go with the extra entry.
 */
package com.fenvovel.ttx.data.protocol;

public interface IPoiProtocol {
    public static final String ATTR_POI_ID = "id";
    public static final String ATTR_POI_TPID = "tnPoiId";
    public static final String ATTR_POI_NAME = "name";
    /**
     * Separate from photoUrl, so the two values are read on their own.
     */
    public static final String ATTR_POI_PHOTO = "photo";
    public static final String ATTR_POI_PHOTOURL = "photoUrl";
    public static final String ATTR_POI_CATEGORY = "category";
    /**
     * category1 and category2 are keys of their own, beside the plain category key.
     */
    public static final String ATTR_POI_CATEGORY_1 = "category1";
    public static final String ATTR_POI_CATEGORY_2 = "category2";
    public static final String ATTR_POI_LOCATION_LAT = "lat";
    public static final String ATTR_POI_LOCATION_LON = "lon";
    public static final String ATTR_POI_WALKING_TIME = "walkingTime";
    public static final String ATTR_POI_ADDRESS = "address";
    public static final String ATTR_POI_BUSINESS_HOUR = "businessHour";
    /**
     * Despite the constant's name, this reads the poi's phone key.
     */
    public static final String ATTR_POI_LIKE_PHONE = "phone";
    public static final String ATTR_POI_RATING = "rating";
    public static final String ATTR_POI_OWNER_ID = "ownerId";
    public static final String ATTR_POI_BRAND_ID = "brandId";
    public static final String ATTR_POI_CAN_COMMENT = "canComment";
    public static final String ATTR_POI_COMMENT_COUNT = "commentCount";
    /**
     * The single label key is distinct from labelList, so the two are read separately.
     */
    public static final String ATTR_POI_LABEL = "label";
    public static final String ATTR_POI_LABEL_LIST = "labelList";
    public static final String ATTR_POI_LIKE_COUNT = "likeCount";
    public static final String ATTR_POI_FORWARD_COUNT = "forwardCount";
    public static final String ATTR_POI_FEED_COUNT = "feedCount";
    public static final String ATTR_POI_CREATE_TIME = "createTime";
    public static final String ATTR_POI_UPDATE_TIME = "updateTime";
    public static final String ATTR_POI_LIKED_POI = "liked";
    public static final String ATTR_POI_EXTRA = "extra";
    public static final String ATTR_POI_FOLLOW_COUNT = "followCount";


    /**
     * Keys of the extra entry, which do not overlap with the outer poi keys.
     */
    public interface PoiExtraProtocol{
        public static final String ATTR_POI_EXTRA_TASTE = "taste";
        public static final String ATTR_POI_EXTRA_ENVIRONMENT = "environment";
        public static final String ATTR_POI_EXTRA_SERVICE = "service";
        public static final String ATTR_POI_EXTRA_PRODUCT = "product";
        public static final String ATTR_POI_EXTRA_CONSUMPTION = "consumption";
        public static final String ATTR_POI_EXTRA_AVERAGE_COST = "averageCost";

    }
}
