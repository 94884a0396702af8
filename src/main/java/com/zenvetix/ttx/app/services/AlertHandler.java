/*
 * Turns scheduled broadcasts into status-bar notifications. onReceive briefly wakes the screen and
 * picks a path by the intent action. A boot restores the use-reminder from preferences, while the
 * use action fires it. Any other action produces a POI or coupon alert, but only while an SSO
 * token exists. Each notification's PendingIntent targets LocalNotificationHandler. The incoming
 * extras and an "extra.local.action" are copied onto it, so a click can be routed to the matching
 * detail screen.
 */
package com.zenvetix.ttx.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TextUtil;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class AlertHandler extends BroadcastReceiver{
    
    /**
     * Static request code for the PendingIntents. The POI and coupon paths advance it so each
     * notification gets its own PendingIntent instead of matching an earlier one.
     */
    static int REQID = 1;

    /**
     * Lock held around the request-code increment in the POI path.
     */
    private static Object mutext = new Object();
    
    /**
     * Milliseconds in one day, 86,400,000; the product fits in an int before it is widened to
     * long.
     */
    static final long FULL_DAY = 1000 * 60 * 60 * 24 ;
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TTX", "handle alert, intent is " + intent);
        try{
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The lock is acquired with a timeout, so it releases itself after one second without
            // an explicit release.
            pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "FOR_NOTIFICATION").acquire(1000);
            
            final String action = intent.getAction();
            // When nothing was stored, targetTime is 0, the delay is negative, and the reminder
            // fires right after boot.
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                SharedPreferences pref = context.getSharedPreferences("useTTXAlertPref", Context.MODE_PRIVATE);
                long targetTime = pref.getLong("useTTXAlertTime", 0);
                long delayTime = targetTime - System.currentTimeMillis();
                if (delayTime > 0) {
                    // System.currentTimeMillis() plus the delay equals the stored target time,
                    // give or take the milliseconds between the two clock reads.
                    LocalNotificationManager.getInstance().setUseTTXAlert(System.currentTimeMillis() + delayTime, context);
                } else {
                    onReceiveUseTTXAlert(context, intent);
                }
            } else if ("com.fenvovel.ttx.action.service.ttx.use".equals(action)) {
                onReceiveUseTTXAlert(context, intent);
                
            } else if (ContextManager.getInstance().getSsoToken() != null) {
                if ("com.fenvovel.ttx.action.service.poi.consume".equals(action)) {
                    onReceiverPoiConsumeAlert(context , intent);
                } else {
                    // Every action besides the POI one lands here; an action that matches neither
                    // coupon branch yields the "??" message with notification id 0.
                    onReceiveCouponAlert(context , intent);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a POI-detail flow intent carrying all incoming extras and posts it under an id
     * derived from the POI id.
     */
    private void onReceiverPoiConsumeAlert(Context context, Intent intent) {
        final Intent intentToSend = new Intent(context , LocalNotificationHandler.class);
        intentToSend.putExtra("extra.local.action",
                "com.fenvovel.ttx.action.view.poidetail");
        intentToSend
                .setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentToSend.putExtras(intent);
        
        synchronized (mutext) {
            REQID++;
        }
        
        Notification notification = new Notification(R.drawable.ttx_logo_small, "", System
                .currentTimeMillis());
        
        // Uses the value just incremented under the lock as the request code.
        final PendingIntent contentIntent = PendingIntent.getBroadcast(context,  
                REQID , intentToSend, PendingIntent.FLAG_ONE_SHOT);
        
        notification.setLatestEventInfo(context, context
                .getString(R.string.push_statusbar_title_poi), getPoiAlertMessage(context
                    , intent.getStringExtra("extra.common.poicat")
                    , intent.getStringExtra("extra.common.poiname")), contentIntent);
        
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager mNM = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // get the notification id.
        final long poiId = intent.getLongExtra("extra.detail.poi.pid", 0);
        // The same POI id always maps to the same notification id, so a newer alert replaces the
        // older one for that POI.
        final int notificationId = LocalNotificationIdGenerator.genPoiConsumeAlertId(poiId);
        mNM.notify(notificationId, notification);
    }

    /**
     * Chooses the message by the category's two-character prefix. For example, "0203" gives the
     * entertainment text, while blank or unknown prefixes give the default.
     */
    private String getPoiAlertMessage(Context context, String category , String poiName) {
        final String pattern = context.getString(R.string.pattern_poi_consume_alert);
        String alertMessage = null;
        if (StringUtil.isBlank(category)) {
            alertMessage = context.getString(R.string.pattern_poi_consume_default);
        } else if (category.startsWith("01")) {
            alertMessage = context.getString(R.string.pattern_poi_consume_food);
        } else if (category.startsWith("02")) {
            alertMessage = context.getString(R.string.pattern_poi_consume_entertanment);
        } else if (category.startsWith("03")) {
            alertMessage = context.getString(R.string.pattern_poi_consume_shopping);
        } else if (category.startsWith("04")) {
            alertMessage = context.getString(R.string.pattern_poi_consume_beauty);
        } else if (category.startsWith("05")) {
            alertMessage = context.getString(R.string.pattern_poi_consume_sport);
        } else {
            alertMessage = context.getString(R.string.pattern_poi_consume_default);
        }
        return alertMessage;
    }

    /**
     * The start and end actions differ in message, in id formula and in the marker extra the click
     * handler receives.
     */
    private void onReceiveCouponAlert(Context context , Intent intent){
        final String action = intent.getAction();
        String alertMessage = "??";
        int notificationId = 0;
        
        final Intent intentToSend = new Intent(context , LocalNotificationHandler.class);
        intentToSend.putExtra("extra.local.action",
                "com.fenvovel.ttx.action.view.coupondetail");
        intentToSend
                .setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        if ("com.fenvovel.ttx.action.service.coupon.start".equals(action)) {
            final String couponJson = intent.getStringExtra("extra.common.coupon.json");
            alertMessage = getCouponAlertMessage(context , couponJson , true);
            // The id comes from the "couponId" long extra, which defaults to 0 when it is absent.
            notificationId = LocalNotificationIdGenerator.genCouponStartAlertId(intent.getLongExtra("couponId", 0));
            intentToSend.putExtra("extra.alert.isfromstartalert", true);
        } else if ("com.fenvovel.ttx.action.service.coupon.end".equals(action)) {
            final String couponJson = intent.getStringExtra("extra.common.coupon.json");
            alertMessage = getCouponAlertMessage(context, couponJson, false);
            notificationId = LocalNotificationIdGenerator.genCouponEndAlertId(intent
                    .getLongExtra("couponId", 0));
            intentToSend.putExtra("extra.alert.isfromendalert", true);
        }
        
        // set the notification id
        intentToSend.putExtra("extra.common.notification.id",
                notificationId);
        
        // transfer all the extra info to the handler.
        if(intent.getExtras() != null)
            intentToSend.putExtras(intent.getExtras());
        
        Notification notification = new Notification(R.drawable.ttx_logo_small, "", System
                .currentTimeMillis());
        
        // Post-increment: this notification uses the current value, and the next one gets the
        // following number.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context,  
                REQID ++, intentToSend, PendingIntent.FLAG_ONE_SHOT);
        
        notification.setLatestEventInfo(context, context
                .getString(R.string.push_title_coupon), alertMessage, contentIntent);
        
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager mNM = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mNM.notify(notificationId, notification);
    }
    
    
    /**
     * Reads the coupon from JSON and measures days until its begin time (start alert) or end time
     * (end alert). For example, 129,600,000 ms ahead divides to 1 with a remainder, which gives 2
     * days.
     */
    private String getCouponAlertMessage(Context context, String couponJson,
            boolean isStartAlert) {
        CouponBean coupon = JsonSerializer.getInstance().fromJsonString(couponJson,
                CouponBean.class);
        final String pattern = isStartAlert ? context
                .getString(R.string.pattern_coupon_start_alert) : context
                .getString(R.string.pattern_coupon_end_alert);
        long loopTime = 0;
        if (isStartAlert) {
            loopTime = coupon.getBeginTime();
        } else {
            loopTime = coupon.getEndTime();
        }
        
        final long time = loopTime;
        long now = System.currentTimeMillis();
        // number of days until the target time, rounded up.
        long daysTobe = (time - now) / FULL_DAY + ((time - now) % FULL_DAY == 0 ? 0 : 1) ;
        
        // The title, the day count and the time description fill the pattern in that order.
        return StringUtil.processPattern(pattern, coupon.getTitle(), "" + daysTobe ,TextUtil.getTimeDesc(time));
    }

    
    // for the ttx alert
    private void onReceiveUseTTXAlert(Context context , Intent intent){
        
        // Has no "extra.local.action" of its own, so the click handler saves a flow only if the
        // incoming extras already carry one.
        final Intent intentToSend = new Intent(context , LocalNotificationHandler.class);
        intentToSend
                .setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        intentToSend.putExtras(intent);
        
        Notification notification = new Notification(R.drawable.ttx_logo_small, context
                .getString(R.string.push_ttx_ticker_text), System
                .currentTimeMillis());
        
        // Request code 0 is fixed for every use reminder.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context,  
                0, intentToSend, PendingIntent.FLAG_ONE_SHOT);
        
        notification.setLatestEventInfo(context, context
                .getString(R.string.push_ttx_remind), context
                .getString(R.string.push_ttx_content_text), contentIntent);
        
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // dismiss the notification when it is clicked.
        notification.flags |=  Notification.FLAG_AUTO_CANCEL;
        
        NotificationManager mNM = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // get the notification id.
        final int notificationId = 0;
        // The fixed id 0 replaces any earlier reminder. A coupon alert with an unmatched action
        // also uses id 0.
        mNM.notify(notificationId, notification);
    }
}
