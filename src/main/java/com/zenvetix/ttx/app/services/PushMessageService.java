/*
 * A sticky Android service that listens on the message download channel and turns incoming push
 * messages into status-bar notifications and in-app message-center broadcasts. onStartCommand
 * registers the service as a listener and opens the channel only when an SSO token exists, and
 * onDestroy unregisters it. onMessageComes sends each message either to notifyPushMessageNew,
 * which reads the push type from the message bean's name, or to notifyPushMessage, which reads the
 * type, sender and ids from a JSON payload. Both switch on the type and call notify helpers that
 * share the notification manager and the static request-code counter.
 */
package com.zenvetix.ttx.app.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TTXLogger;
import com.fenvovel.ttx.data.addressbook.AddressBook;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.message.IMessage;
import com.fenvovel.ttx.data.protocol.beans.PushMessageBean;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.messenger.IMessageDownloadListener;
import com.fenvovel.ttx.messenger.MessageDownloadChannel;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageService extends Service implements
		IMessageDownloadListener{
	/**
	 * Request code for each broadcast PendingIntent, incremented by every notify helper so each
	 * notification gets a new code rather than reusing an earlier PendingIntent with the same
	 * intent; static, so it is shared across service instances.
	 */
	static int REQID = 1;

	/**
	 * Set in onCreate and used by every notify helper, so no notification can be posted before
	 * onCreate has run.
	 */
	private NotificationManager mNM;

	@Override
	public IBinder onBind(Intent intent) {
		// Hands bound clients a PushMessageBinder, through which they get this service instance
		// directly.
		return mBinder;
	}

	@Override
	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		TTXLogger.log("PushMessageService.onCreate()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TTXLogger.log("PushMessageService.onStartCommand()");
		// Runs on every start request, including restarts after the system recreates this sticky
		// service.
		MessageDownloadChannel.getInstance().addListener(PushMessageService.this);
		
		// The channel is opened only when a login token is present; without one the listener is
		// registered but no channel is opened here.
		if(ContextManager.getInstance().getSsoToken() != null){
			MessageDownloadChannel.getInstance().openChannel();
		}
		
		// START_STICKY asks the system to recreate the service after it is killed; the intent may
		// then be null, which this method never reads.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// 在该方法中释放资源
		super.onDestroy();
		TTXLogger.log("PushMessageService.onDestroy()");
		// Pairs with the addListener call in onStartCommand so a destroyed service stops receiving
		// messages.
		MessageDownloadChannel.getInstance().removeListener(PushMessageService.this);
	}
	
	
	@Override
	public void onMessageComes(IMessage message) {
		try{
			// Messages whose bean name is "5" are dropped; if reading the name throws, the
			// exception is printed and processing continues below.
			if(String.valueOf(5).equals(message.getMessageBean().getName())){
				return;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// No extra payload in the bean and no push message means only the bean name and sender
		// describe the push, so the name-based path is used; otherwise the JSON payload path is
		// used.
		if(message.getMessageBean().getExtraPayload() == null && message.getPushMessage() == null){
			notifyPushMessageNew(message);	
		}else{
			notifyPushMessage(message);
		}
	}

	/**
	 * Returns 0 when "s" is missing or not a number, and the notify helpers skip non-positive
	 * senders, so no alert is shown then.
	 */
	private long getSenderId(JSONObject jsonObj){
		long senderId = 0;
		try{
			senderId = jsonObj.getLong("s");
		}catch (Throwable e) {
		}
		return senderId;
	}
	/**
	 * Same zero fallback for any key; notifyNewCoupon treats a 0 coupon or poi id as missing.
	 */
	private long getLong(JSONObject jsonObj, String key){
		long v = 0;
		try{
			v = jsonObj.getLong(key);
		}catch (Throwable e) {
		}
		return v;
	}
	
	private void notifyPushMessageNew(IMessage message){
		try {
			String sender = message.getSender();
			String messageText = message.getContent();
			final String name = message.getMessageBean().getName();
			// A non-numeric name throws NumberFormatException, caught below, so nothing is posted.
			// Example: name "1" with sender "42" posts the invite-update broadcast, then shows an
			// invite alert for user 42.
			int pushType = Integer.parseInt(name);
			// Types 7 and 14 only broadcast, 17 only shows an alert, and other values are ignored;
			// in cases 1 and 2 the broadcast is posted before the sender is parsed, so a bad
			// sender still leaves the broadcast sent.
			switch(pushType) { 
				case 1: {
					TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.message.friend.invite.update", null);
					this.notifyFriendInvite(messageText, Long.parseLong(sender));
					break;
				}
				case 2:{
					TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.new.friend", null);
					this.notifyFriendNew(messageText, Long.parseLong(sender));
					break;
				}
				case 7:{
					TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.message.count.request.hint", null);
					break;
				}
				case 14:{
					TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.message.remind.update", null);
					break;
				}
				case 17:{
					notifyContactJoinTTX(messageText, Long.parseLong(sender));
					break;
				}
				
				default: {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyPushMessage(IMessage message) {
		try {
			// Null payload from both the bean and the push message means nothing is shown.
			Map extraPayload = this.getFixedExtraPayload(message);
			if (extraPayload != null) {
				final String messageText = this.getFixedMessageText(message);
				JSONObject jsonObj = new JSONObject(extraPayload);
				// A "u" key takes precedence over the type: the message becomes a URL alert
				// identified by the message id.
				if (jsonObj.has("u")) {
					final String url = jsonObj.getString("u");
					notifyPushUrl(messageText, url, message.getMessageId());
				} else {
					long sender = getSenderId(jsonObj);
					// getInt throws JSONException when "t" is absent; it is caught below and
					// nothing is shown for that message.
					int pushType = jsonObj.getInt("t");
					TTXLogger.log("PushMessageService incoming, jsonObj="+jsonObj.toString());
					switch(pushType) { 
						case 1: {
							TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.message.friend.invite.update", null);
							notifyFriendInvite(messageText, sender);
							break;
						}
						case 2:{
							TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.new.friend", null);
							notifyFriendNew(messageText, sender);
							break;
						}
						case 7:{
							TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.message.count.request.hint", null);
							break;
						}
						case 14:{
							TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.message.remind.update", null);
							break;
						}
						case 6: {
							// Coupon alerts need both "c" and "p"; if either is missing it reads
							// as 0 and the alert is only logged.
							notifyNewCoupon(messageText, getLong(jsonObj, "c"), getLong(jsonObj, "p"));
							break;
						}
						case 17:{
							notifyContactJoinTTX(messageText, sender);
							break;
						}
						
						default: {
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The bean's payload wins; the push message's payload is consulted only when the bean has
	 * none.
	 */
	private Map getFixedExtraPayload(IMessage message) {
		Map extraPayload = message.getMessageBean().getExtraPayload();
		if (extraPayload == null) {
			PushMessageBean pushMessageBean = message.getPushMessage();
			if (pushMessageBean != null) {
				extraPayload = pushMessageBean.getExtraPayload();
			}
		}
		return extraPayload;
	}
	
	/**
	 * Content is used unless null or empty; for "" the push message text is used instead, which
	 * can still be null when there is no push message.
	 */
	private String getFixedMessageText(IMessage message) {
		String messageText = message.getContent();
		if (messageText == null || messageText.length() == 0) {
			PushMessageBean pushMessageBean = message.getPushMessage();
			if (pushMessageBean != null) {
				messageText = pushMessageBean.getMessage();
			}
		}
		return messageText;
	}

	private void notifyContactJoinTTX(String message, long who){
		// Non-positive ids, such as the 0 returned for a missing sender, produce no notification.
		if(who > 0){
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "FOR_NOTIFICATION");
			// The timed acquire releases the wake lock by itself after 1000 ms, briefly waking the
			// screen for the alert without needing a release call.
			wl.acquire(1000);
			// The id depends only on the user, so a later alert for the same contact replaces the
			// earlier one, since notify with an existing id updates it.
			int id = LocalNotificationIdGenerator.genContactJoinTTXAlertId(who);
			Notification notification = new Notification(
					R.drawable.ttx_logo_small, "", System.currentTimeMillis());
			
			Intent intent = new Intent(this, LocalNotificationHandler.class);
			intent.putExtra("extra.local.action", "com.fenvovel.ttx.action.service.user.contact.join.ttx");
			intent.putExtra("userId", who);
			intent.putExtra("extra.common.notification.type", 17);
			intent.putExtra("extra.common.notification.id", id);
			
			// FLAG_ONE_SHOT lets the PendingIntent fire only once; LocalNotificationHandler
			// receives the action, user id, type and notification id from its extras.
			PendingIntent contentIntent = PendingIntent.getBroadcast(this, REQID++, intent, PendingIntent.FLAG_ONE_SHOT);
			// The shown text is the message with its hashed contact tag replaced by the matching
			// address book name.
			notification.setLatestEventInfo(this, getString(R.string.push_title_contact_new),
					parseContactJoinMessage(message, AddressBook.queryContacts(getBaseContext())), contentIntent);
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			// Auto-cancel removes the notification once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(id, notification);
		}
	}
	
	private void notifyNewCoupon(String message, long couponId, long poiId){
		if(couponId != 0 && poiId != 0){
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "FOR_NOTIFICATION");
			wl.acquire(1000);
			// The id is derived from the coupon and poi pair, so a repeated push for the same pair
			// replaces the earlier alert.
			int id = LocalNotificationIdGenerator.genNewCouponAlertId(couponId, poiId);
			Notification notification = new Notification(
					R.drawable.ttx_logo_small, "", System.currentTimeMillis());
			
			Intent intent = new Intent(this, LocalNotificationHandler.class);
			intent.putExtra("extra.local.action", "com.fenvovel.ttx.action.view.coupondetail");
			intent.putExtra("couponId", couponId);
			intent.putExtra("poiId", poiId);
			intent.putExtra("extra.common.notification.type", 6);
			intent.putExtra("extra.common.notification.id", id);
			
			PendingIntent contentIntent = PendingIntent.getBroadcast(this, REQID++, intent, PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(this, getString(R.string.push_title_coupon),
					message, contentIntent);
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(id, notification);
		}else{
			TTXLogger.log("PushMessageService notifyNewCoupon, require coupon id and poi id.");
		}
	}
	
	private void notifyFriendInvite(String message, long who){
		if(who > 0){
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "FOR_NOTIFICATION");
			wl.acquire(1000);
			int id = LocalNotificationIdGenerator.genFriendInvitedAlertId(who);
			Notification notification = new Notification(
					R.drawable.ttx_logo_small, "", System.currentTimeMillis());
			
			Intent intent = new Intent(this, LocalNotificationHandler.class);
			intent.putExtra("extra.local.action", "com.fenvovel.ttx.action.service.user.friend.invite.me");
			intent.putExtra("userId", who);
			intent.putExtra("extra.common.notification.id", id);
			
			PendingIntent contentIntent = PendingIntent.getBroadcast(this, REQID++, intent, PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(this, getString(R.string.push_title_friend_invited),
					message, contentIntent);
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(id, notification);
		}
	}
	
	private void notifyFriendNew(String message, long who){
		if(who > 0){
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "FOR_NOTIFICATION");
			wl.acquire(1000);
			int id = LocalNotificationIdGenerator.genNewFriendAlertId(who);
			Notification notification = new Notification(
					R.drawable.ttx_logo_small, "", System.currentTimeMillis());
			
			Intent intent = new Intent(this, LocalNotificationHandler.class);
			intent.putExtra("extra.local.action", "com.fenvovel.ttx.action.service.user.friend.new");
			intent.putExtra("userId", who);
			intent.putExtra("extra.common.notification.type", 2);
			intent.putExtra("extra.common.notification.id", id);
			
			PendingIntent contentIntent = PendingIntent.getBroadcast(this, REQID++, intent, PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(this, getString(R.string.push_title_new_friend),
					message, contentIntent);
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(id, notification);
			
			// After showing the alert, the friend manager is told about this user's inviting
			// state, but only when an instance exists.
			if(FriendManager.getInstance() != null){
				FriendManager.getInstance().updateInviting(who);
			}
		}
	}
	
	private void notifyPushUrl(String message, String url, long id) {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "FOR_NOTIFICATION");
		wl.acquire(1000);
		
		// The notification id is derived from the message id, so separate URL pushes keep separate
		// alerts.
		int genId = LocalNotificationIdGenerator.genPushUrlAlertId(id);
		Notification notification = new Notification(R.drawable.ttx_logo_small,
				"", System.currentTimeMillis());
		Intent intent = new Intent(this, LocalNotificationHandler.class);
		intent.putExtra("extra.local.action", "com.fenvovel.ttx.action.url.redirect");
		intent.putExtra("url", url);
		intent.putExtra("extra.common.notification.id", genId);
		
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, REQID++, intent, PendingIntent.FLAG_ONE_SHOT);
		notification.setLatestEventInfo(this,
				getString(R.string.push_title_push_url), message, contentIntent);
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// Flag: dismiss the notification once the user clicks it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNM.notify(genId, notification);
	}
	
	private boolean isUIActive(String expActivity){
		ActivityManager avm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the top activity of the most recent task and matches its class name by
		// prefix.
		ComponentName compName = avm.getRunningTasks(1).get(0).topActivity;
		return compName.getClassName().startsWith(expActivity);
	}
	
	/**
	 * Finds the first "<...>" span, compares its contents ignoring case with the MD5 of each
	 * contact's mobile and email, and replaces the tag with the first matching contact's name, or
	 * with "" when the name is null or nothing matches. Example: "<h> joined" where a contact
	 * named Ann has a mobile hashing to h becomes "Ann joined". A null list returns the message
	 * unchanged.
	 */
	public static String parseContactJoinMessage(String originalMessage, List<AddressBook> contactList) {
		if (contactList != null) {
			String newMessage = originalMessage;
			int nameBegin = newMessage.indexOf("<");
			int nameEnd = newMessage.indexOf(">", nameBegin + 1);
			if (nameBegin != -1 && nameEnd != -1 && nameBegin != nameEnd) {
				final String hash = newMessage.substring(nameBegin + 1, nameEnd);
				for (AddressBook contact : contactList) {
					if (hash.equalsIgnoreCase(StringUtil.MD5(contact.getMobile())) || hash.equalsIgnoreCase(StringUtil.MD5(contact.getEmail()))) {
						// replace substitutes every occurrence of that exact tag, not just the
						// first.
						return newMessage.replace("<" + hash + ">", contact.getName() == null ? "" : contact.getName());
					}					
				}
				return newMessage.replace("<" + hash + ">", "");
			}
		}
		return originalMessage;
	}

	/**
	 * Created with the service and returned by onBind for every binding.
	 */
	private IBinder mBinder = new PushMessageBinder();

	public class PushMessageBinder extends Binder {
		public PushMessageService getBinder() {
			return PushMessageService.this;
		}
	}

}
