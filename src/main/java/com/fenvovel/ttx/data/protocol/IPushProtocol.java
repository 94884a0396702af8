package com.fenvovel.ttx.data.protocol;

/**
 * Push protocol interface consts
 * 
 */
public interface IPushProtocol {
    
    /**
     * GCM push message type defines
     */
    public interface PushMessageType {
        // GCM-friend-invited:	type =1
        public final static int PUSHMSG_FRIEND_INVITED = 1;
        // GCM-friend-new:	type = 2
        public final static int PUSHMSG_FRIEND_NEW = 2;
        // GCM-friend_new_im:	type = 3
        public final static int PUSHMSG_FRIEND_NEW_IM = 3;
        // GCM-buddy-invited:	type = 4
        public final static int PUSHMSG_BUDDY_INVITED = 4;
        // GCM-im-message:  	type = 5
        public final static int PUSHMSG_IM_MESSAGE = 5;
        // GCM-coupon-new:	type = 6
        public final static int PUSHMSG_COUPON_NEW = 6;
        // GCM-count-changed: badge count update	type = 7
        public final static int PUSHMSG_COUNT_CHANGED = 7;
        // GCM-buddy-recommend:	type = 8
        public final static int PUSHMSG_BUDDY_RECOMMEND = 8;
        // GCM-recommand-coupon:	type = 10
        // GCM-recommand-checkin:
        // GCM-recommand-new:
        // GCM-hotspot-new: same as	recommand-new
        public final static int PUSHMSG_AT_ME_FEED = 10;
        // GCM-reply-comment: type = 11
        // GCM-reply-checkin
        // GCM-reply-new:
        // GCM-hotspot-comment: same as reply-comment
        // GCM-hotspot-commentpic: same as reply-comment
        public final static int PUSHMSG_REPLY_FEED = 11;
        // GCM-loc-checkin: type=	12
        public final static int PUSHMSG_LOC_FEED = 12;
        // GCM-buddy-feed: type = 13
        public final static int PUSHMSG_BUDDY_FEED = 13;
        // GCM-recommand-self :type=14
        public final static int PUSHMSG_RECOMMAND = 14;
        // GCM-friend-activity: type=15
        public final static int PUSHMSG_POI_ACTIVITY = 15;
        // GCM-system-notification: type=	16
        public final static int PUSHMSG_SYSTEM_NOTIFICATION = 16;

        // GCM-contacts-new : type=17
        public final static int PUSHMSG_CONTACT_NEW = 17;

        /**
         * 0 is also the value of an int never set, so a message with no type field read into an
         * int reads as this type.
         */
        public final static int PUSHMSG_SYSTEM = 0;

    }

    /**
     * Keys inside a push payload. No constant is defined for type 9, and types 10 and 11 each
     * cover several message kinds.
     */
    public final static String ATTR_PUSH_TYPE = "t";
    public final static String ATTR_PUSH_URL = "u";
    public final static String ATTR_PUSH_SENDER = "s";
    public final static String ATTR_PUSH_RECEIVER = "r";
    public final static String ATTR_PUSH_COUPON_ID = "c";
    public final static String ATTR_PUSH_CHART_ROOM_ID = "ms";
    public final static String ATTR_PUSH_POI_ID = "p";
    public final static String ATTR_PUSH_FEED_FROM_BUDDY = "f";

    /**
     * Badge count keys; they sit in the same key space as the message keys above, so no two values
     * may be equal.
     */
    public final static String ATTR_PUSH_BADGE_BUDDY = "bdy";
    public final static String ATTR_PUSH_BADGE_LOC = "loc";
    public final static String ATTR_PUSH_BADGE_ATME = "me";
    public final static String ATTR_PUSH_BADGE_REMAIND = "rep";
}
