/*
 * Holds the JSON keys of a message, such as its content, sender, receivers and optional
 * attachment, plus three code tables: action names as strings, message types as ints and
 * attachment kinds as strings. attachmentType takes one of the AttachmentType names.
 */
package com.fenvovel.ttx.data.protocol;

public interface IMessageProtocol {
    // Common for account and message
    public static final String ATTR_MESSAGE_ID = "id";
    public static final String ATTR_MESSAGE_CONTENT = "content";
    public static final String ATTR_MESSAGE_TITLE = "title";
    public static final String ATTR_MESSAGE_ATTACH_ID = "attachmentId";
    public static final String ATTR_MESSAGE_ATTACH_TYPE = "attachmentType";
    public static final String ATTR_MESSAGE_SENDER = "sender";
    public static final String ATTR_MESSAGE_RECEIVER = "receivers";
    public static final String ATTR_MESSAGE_CREATETIME = "createTime";
    // Common for message.
    public static final String ATTR_MESSAGE_PRIORITY = "priority";

    /**
     * share covers feeds only, while coupons, pois and hotspots have their own share_ names, so a
     * check for any kind of sharing must test all four.
     */
    public static interface ActionType {

        public static final String REPLY_FEED = "reply";
        public static final String LIKE_FEED = "like";
        public static final String CONTACT_JOIN = "join";
        public static final String CONFIRM_FRIEND = "friend";
        public static final String SHARE_FEED = "share";
        public static final String SHARE_COUPON = "share_coupon";
        public static final String SHARE_POI = "share_poi"; 
        public static final String SHARE_HOTSPOT = "share_hotspot";
    }

    /**
     * Type ints are sparse, 1 and 14 to 16, so look them up by equality, not by range or as an
     * array index.
     */
    public static interface Type {
        public static final int FRIEND_INVITE = 1;
        public static final int POI_INFORMS = 15;
        public static final int OP_INFORMS = 16;

        public static final int REMINDS = 14;
    }

    public static interface AttachmentType {
        public static final String FEED = "feed";
        public static final String USER = "user";
        public static final String POI = "poi";
        public static final String ACTIVITY = "activity";
    }

}
