/*
 * Defines the JSON keys of a feed record and its code tables: what kind of object a feed refers
 * to, what kind of feed it is, and which statuses mark it deleted. Every code is a string of
 * decimal digits, so codes are compared with equals rather than as numbers.
 */
package com.fenvovel.ttx.data.protocol;

public interface IFeedProtocol {

    public static final String ATTR_FEED_ID = "id";

    public static final String ATTR_FEED_USER_ID = "userId";

    /**
     * referenceId and referenceType together point at the object a feed is about, and the type
     * takes one of the ReferenceType codes.
     */
    public static final String ATTR_FEED_REFERENCE_ID = "referenceId";

    public static final String ATTR_FEED_REFERENCE_TYPE = "referenceType";

    /**
     * Takes one of the FeedType codes.
     */
    public static final String ATTR_FEED_TYPE = "type";

    public static final String ATTR_FEED_CREATE_TIME = "createTime";

    public static final String ATTR_FEED_UPDATE_TIME = "updateTime";

    public static final String ATTR_FEED_CONTENT = "content";

    public static final String ATTR_FEED_FORWARD_COUNT = "forwardCount";

    public static final String ATTR_FEED_LIKE_COUNT = "likeCount";

    public static final String ATTR_FEED_STATUS = "status";

    public static final String ATTR_FEED_RATING = "rating";
    
    public static final String ATTR_FEED_PHOTO = "photo";


    /**
     * Codes "0" to "5" name the kind of object referenced; a coupon ("1") and a coupon instance
     * ("3") are separate kinds.
     */
    public static interface ReferenceType {

        public static final String REFERENCE_TYPE_POI = "0";

        public static final String REFERENCE_TYPE_COUPON = "1";

        public static final String REFERENCE_TYPE_FEED = "2";
        
        public static final String REFERENCE_TYPE_COUPON_INST = "3";
        
        public static final String REFERENCE_TYPE_USER = "4";

        public static final String REFERENCE_TYPE_HOTSPOT = "5";

    }

    /**
     * Feed kinds run from "0" to "10", with separate forward kinds for poi, feed, coupon and
     * hotspot, so a check for a forward must test all four.
     */
    public static interface FeedType {

        public static final String FEED_TYPE_POI = "0";

        public static final String FEED_TYPE_COMMENT = "1";

        public static final String FEED_TYPE_FORWARD_POI = "2";

        public static final String FEED_TYPE_FORWARD_FEED = "3";

        public static final String FEED_TYPE_LIKE = "4";

        public static final String FEED_TYPE_NORMAL = "5";

        public static final String FEED_TYPE_FORWARD_COUPON = "6";
        
        public static final String FEED_TYPE_USE_COUPON = "7";
        
        public static final String FEED_TYPE_ADD_FRIEND = "8";
        
        public static final String FEED_TYPE_EDIT_PROFILE = "9";

        public static final String FEED_TYPE_FORWARD_HOTSPOT = "10";

    }

    /**
     * Deletion has two distinct codes, "3" and "4", so a check for a deleted feed must test both.
     */
    public static interface FeedStatus {
        public static final String STATUS_DELETED = "3";
        public static final String STATUS_DELETED_BY_ADMIN = "4";
    }
}
