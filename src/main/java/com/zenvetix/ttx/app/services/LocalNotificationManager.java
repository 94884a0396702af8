package com.zenvetix.ttx.app.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Process-wide singleton that schedules coupon start/end alarms and the periodic "use" alarm
 * through AlarmManager. It reschedules on startup and login, and cancels alarms and notifications
 * on logout.
 */
public class LocalNotificationManager implements Observer{
	/**
	 * 86,400,000 ms, which fits in an int. 3*FULL_DAY = 259,200,000 also fits.
	 */
	private static final int FULL_DAY = 24*60*60*1000;
	// 3 days ahead there will be a start coupon alert.
	private static final int BEGIN_ALERT_TIME = 3*FULL_DAY;
	// 3 days ahead there will be a end of coupon alert.
	private static final int END_ALERT_TIME = 3*FULL_DAY;
	/**
	 * 14 days = 1,209,600,000 ms.
	 */
	private static final long TWO_WEEKS = 14* 24*3600*1000L;
	
	//alert time is pushed back hour by hour while it falls between 21:00 and 9:00
	private static final int TIME_ADDED_VALUE = 60 * 60 * 1000;
	private Context context;
	private Set<Integer> alertIds = new HashSet<Integer>();
	/**
	 * Created eagerly, so the three observer registrations in the constructor happen exactly once
	 * per process.
	 */
	private static LocalNotificationManager instance = new LocalNotificationManager();
	private LocalNotificationManager(){
		TNMessageCenter.defaultMessageCenter().registerObserver(LocalNotificationManager.this, "ttx.notification.startup.done");
		TNMessageCenter.defaultMessageCenter().registerObserver(LocalNotificationManager.this, "ttx.notification.login");
		TNMessageCenter.defaultMessageCenter().registerObserver(LocalNotificationManager.this, "ttx.notification.logout");
	}
	public static LocalNotificationManager getInstance(){
		return instance;
	}
	
	public void initContext(Context cxt){
		context = cxt;
		// Each call cancels and re-arms the "use" alarm for two weeks from now.
		setUseTTXAlert(System.currentTimeMillis() + TWO_WEEKS, context);
	}
	
	public void reScheduleCouponAlert() {
		// Existing alarms are cleared before scheduling. Only alerts whose done flag is still
		// false get cancelled.
		this.cancelAllAlarm();
		List<CouponInstBean> coupons = FavCouponManager.getInstance().getCouponList();
		Log.d("TTX", "we have " + coupons.size() + " coupon to schedule.");
		for(CouponInstBean coupon : coupons){
			Log.w("TTX", "coupon start and end alert flag--"+coupon.isStartAlertDone()+","+coupon.isEndAlertDone());
			setAlarmForCoupon(coupon);
		}
	}
	
	public void setAlarmForCoupon(CouponInstBean coupon){
		// No coupon alarms are set without an SSO token.
		if (ContextManager.getInstance().getSsoToken() == null) {
			Log.e("TTX", "You should login with ttx account when set alerm.");
			return;
		}
		
		long startTime = getStartAlertTime(coupon);
		long endTime = getEndAlertTime(coupon);
		
		// -1 from the time helpers means "no alert for this phase".
		if (startTime != -1) {
			scheduleAlert(true, coupon, startTime);
		}
		if (endTime != -1) {
			scheduleAlert(false, coupon, endTime);
		}
	}

	public void setPoiAlert(long poiId, String catId, String poiName){
		if (context == null || poiId == 0 || ContextManager.getInstance().getSsoToken() == null) {
			Log.e("TTX", "You should set poiId and login with ttx account when set poi alert : "+poiName);
			return;
		}
		// 1800*1000L = 30 minutes from now.
		long timeStart = System.currentTimeMillis() + 1800*1000L;
		
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A second call for the same poiId builds an equal PendingIntent (same action and request
		// code), so AlarmManager replaces the earlier alarm.
		mgr.set(AlarmManager.RTC_WAKEUP, timeStart, getPoiAlertIntent(poiId, catId, poiName));
	}
	
	public void setUseTTXAlert(long useTTXAlertTime, Context context){
		if (context != null) {
			AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pending = getUseTTXAlertIntent(context);
			// Cancel then set keeps at most one "use" alarm, keyed by request code 0 and this
			// fixed action.
			mgr.cancel(pending);
			mgr.set(AlarmManager.RTC_WAKEUP, useTTXAlertTime, pending);
			
			// The scheduled time is persisted under "useTTXAlertTime" in a private preference
			// file.
			SharedPreferences prefs = context.getSharedPreferences(
					"useTTXAlertPref",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("useTTXAlertTime", useTTXAlertTime);
			editor.commit();
		}
	}

	private PendingIntent getUseTTXAlertIntent(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.fenvovel.ttx.action.service.ttx.use");
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		return pending;
	}
	
	
	private PendingIntent getPoiAlertIntent(long poiId, String catId, String poiName) {
		// The cast keeps only the low 32 bits. POI ids that differ only above that share a request
		// code.
		int reqId = (int) poiId;
		Intent intent = new Intent();
		intent.setAction("com.fenvovel.ttx.action.service.poi.consume");
		intent.putExtra("extra.detail.poi.record", true);
		intent.putExtra("extra.detail.poi.pid", poiId);
		intent.putExtra("extra.common.userid", ContextManager.getInstance().getCurrentUserId());
		intent.putExtra("extra.common.poiname", poiName);
		if (catId != null) {
			intent.putExtra("extra.common.poicat", catId);
		}
		Log.d("TTX", "will gen pending intent for poi, "+poiId);
		PendingIntent pending = PendingIntent.getBroadcast(context, reqId, intent, PendingIntent.FLAG_ONE_SHOT);
		return pending;
	}
	
	/**
	 * Returns true only when an alarm was actually set. The done flag is set as soon as the alarm
	 * is scheduled, not when it fires, so each phase is scheduled at most once per coupon.
	 */
	private boolean scheduleAlert(boolean isStart, CouponInstBean coupon, long time){
		if (coupon == null) return false;
		if(context == null) return false;
		
		if (coupon.isStartAlertDone() && isStart) {
			Log.w("TTX", "start alert have been alert once already.");
			return false; //start alert only notice once.
		}
		
		if (!isStart && coupon.isEndAlertDone()) {
			Log.w("TTX", "end alert have been alert once already.");
			return false; //end alert only notice once.
		}
		
		PendingIntent intent = this.genIntent(coupon, isStart);
		if (intent == null) {
			return false;
		}
		
		Log.d("TTX", "set alerm for coupon " + coupon.findCouponId() + " isStart?" + isStart);

		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC_WAKEUP, time, intent);
		if (isStart) {
			CouponManager.getInstance().setStartAlertDone(coupon, true);
		} else {
			CouponManager.getInstance().setEndAlertDone(coupon, true);
		}
		
		return true;		
	}

	private long getStartAlertTime(CouponInstBean coupon) {
		long alertTime;
		long startTime = coupon.getCouponJson().getBeginTime();
		long currentTime = System.currentTimeMillis();
		// A coupon that has already begun gets no start alert.
		if (currentTime > startTime) {
			alertTime = -1;
		} else {
			alertTime = getAlertTime(currentTime, startTime, BEGIN_ALERT_TIME);
		}
		return alertTime;
	}
	
	private long getEndAlertTime(CouponInstBean coupon) {
		long alertTime;
		long endTime = coupon.getCouponJson().getEndTime();
		long currentTime = System.currentTimeMillis();
		//do not alert for the coupon that already expired or not begin yet
		if (currentTime > endTime || currentTime < coupon.getCouponJson().getBeginTime()) {
			alertTime = -1;
		} else {
			alertTime = getAlertTime(currentTime, endTime, END_ALERT_TIME);
		}
		return alertTime;
	}
	
	
	private PendingIntent genIntent(CouponInstBean coupon, boolean isStart) {
		long couponId = coupon.findCouponId();
		long poiId = coupon.findPoiId();
		// A zero id yields null. Every caller treats null as "skip".
		if (couponId == 0 || poiId == 0) {
			Log.e("TTX", 
					"cannnot gen intent because of couponId/poiId is 0. [cid/pid]:["
					+ couponId + "/" + poiId + "]");
			return null;
		}
		
		// Request codes can coincide across coupons (coupon 5's end and coupon 6's start are both
		// 7). The actions differ, so the PendingIntents stay distinct.
		int reqId;
		if (isStart) {
			reqId = getStartPendingId(couponId);
		} else {
			reqId = getEndPendingId(couponId);
		}
		Intent intent = new Intent();
		intent.setAction(isStart?"com.fenvovel.ttx.action.service.coupon.start":"com.fenvovel.ttx.action.service.coupon.end");
		intent.putExtra("couponId", couponId);
		intent.putExtra("poiId", poiId);
		//the coupon is passed as json text
		intent.putExtra("extra.common.coupon.json", JsonSerializer.getInstance().toJson(coupon.getCouponJson()));
		
		Log.d("TTX", "will gen pending intent, "+(reqId));
		PendingIntent pending = PendingIntent.getBroadcast(context, reqId, intent, PendingIntent.FLAG_ONE_SHOT);
		return pending;
	}
	
	private int getStartPendingId(long couponId){
		int startPendingId = (int)(couponId + 1);
		return startPendingId;
	}
	
	private int getEndPendingId(long couponId){
		int endPendingId = (int)(couponId + 2);
		return endPendingId;
	}
	
	public void cancelAlermForCoupon(CouponInstBean coupon) {
		cancelCouponStartAlert(coupon);
		cancelCouponEndAlert(coupon);
	}
	
	public void cancelCouponStartAlert(CouponInstBean coupon) {
		if (coupon == null) return;
		if (context == null) return;
		// A start alert already marked done is not cancelled.
		if (coupon.isStartAlertDone()) return;
		
		Log.d("TTX", "cancel start alarm for coupon" + coupon.findCouponId());
		PendingIntent startP = genIntent(coupon, true);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if(startP != null)mgr.cancel(startP);
	}
	
	public void cancelCouponEndAlert(CouponInstBean coupon) {
		if (coupon == null) return;
		if (context == null) return;
		if (coupon.isEndAlertDone()) return;
		
		Log.d("TTX", "cancel end alarm for coupon" + coupon.findCouponId());
		PendingIntent endP = genIntent(coupon, false);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if(endP != null)mgr.cancel(endP);
	}

	public void cancelAllAlarm() {
		if (context == null) return;
		List<CouponInstBean> coupons = FavCouponManager.getInstance().getCouponList();
		for(CouponInstBean coupon : coupons){
			cancelAlermForCoupon(coupon);
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof TNMessageCenter.ITnNotification) {
			TNMessageCenter.ITnNotification note = (TNMessageCenter.ITnNotification) data;
			// The startup name is matched case-insensitively, the login name exactly.
			if ("ttx.notification.startup.done".equalsIgnoreCase(note
					.getName())
					|| "ttx.notification.login".equals(note
							.getName())) {
				reScheduleCouponAlert();
			} else if ("ttx.notification.logout"
					.equalsIgnoreCase(note.getName())) {
				// Logout also clears every status-bar notification this app has posted.
				cancelAllAlarm();
				if (context != null) {
					NotificationManager mgr = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					mgr.cancelAll();
				}
			}
		}
	}
	/**
	 * If less than the lead time remains, the alert fires in 5 minutes. Otherwise it fires the
	 * lead time before the target. The result is then pushed forward hourly until it leaves
	 * 21:00–09:00. Example: now 22:30 with the event inside 3 days gives 22:35, which is stepped
	 * forward to 09:35. The loop runs at most 12 times.
	 */
	private  long getAlertTime(long currentTime, long time, long BEGIN_END_TIME) {
		long alertTime;
		if (time - currentTime < BEGIN_END_TIME) {
			alertTime = currentTime + 5*60*1000; //in 5 mins
		} else {
			alertTime = time - BEGIN_END_TIME;
		}
		while (isInSleepTime(alertTime)) {
			alertTime += TIME_ADDED_VALUE;
		}
		return alertTime;
	}
	
	private boolean isInSleepTime(long alertTime){
		boolean isInSleepTime = false;
		// SimpleDateFormat uses the device's default time zone, so quiet hours are in local time.
		final SimpleDateFormat format = new SimpleDateFormat("HH");
		final String alertTimeStr = format.format(new Date(alertTime));	
		int alertTimeHH = Integer.parseInt(alertTimeStr);
		// Quiet hours are 00–08 and 21–23.
		if((alertTimeHH >= 0 && alertTimeHH < 9) || (alertTimeHH >= 21 && alertTimeHH < 24)){
			isInSleepTime = true;
		}
		return isInSleepTime;
	}
}
