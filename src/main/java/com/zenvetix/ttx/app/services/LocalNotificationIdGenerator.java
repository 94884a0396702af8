/*
 * Derives a notification id per item by subtracting the item's id from its kind's negative base.
 * Re-alerting the same item replaces its earlier notification. The long result is cast to int
 * after the subtraction.
 */
package com.zenvetix.ttx.app.services;

public class LocalNotificationIdGenerator implements ILocalNotificationIds {

    
    /**
     * Here the formula adds 1: coupon 5 gives -500,000 - 5 + 1 = -499,996. By contrast, the end
     * alert for coupon 5 is -400,005.
     */
    public static final int genCouponStartAlertId(long couponId){
        return (int) (NOTIFICATION_COUPON_WILL_START_BASE - couponId + 1);
    }
    public static final int genCouponEndAlertId (long couponId) {
        return (int) (NOTIFICATION_COUPON_WILL_END - couponId);
    }
    
    public static final int genPoiConsumeAlertId(long poiId){
        return (int) (NOTIFICATION_POI_CONSUME_BASE - poiId);
    }
    
    public static final int genNewFriendAlertId(long userId){
        return (int) (NOTIFICATION_FRIEND_NEW_BASE - userId);
    }
    
    public static final int genFriendInvitedAlertId(long userId){
        return (int) (NOTIFICATION_FRIEND_INVITE_BASE - userId);
    }
    
    /**
     * Both ids are subtracted, so any two pairs with the same sum share an id, as do coupon 1 with
     * POI 2 and coupon 2 with POI 1.
     */
    public static final int genNewCouponAlertId(long couponId , long poiId){
        return (int) (NOTIFICATION_COUPON_NEW_ALERT - couponId - poiId);
    }
    
    public static final int genContactJoinTTXAlertId(long userId ){
        return (int) (NOTIFICATION_CONTACT_NEW - userId);
    }
    
    public static final int genPushUrlAlertId( long userId){
        return (int) (NOTIFICATION_PUSH_URL_BASE - userId);
    }
}
