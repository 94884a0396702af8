package com.zenvetix.ttx.util;

import android.os.Looper;

import com.zenvetix.ttx.module.common.TTXInnerMsgManager;
import com.zenvetix.ttx.module.common.TTXInviteMsgManager;
import com.zenvetix.ttx.module.common.TTXRemindMsgManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.MessageCountRequest;
import com.zenvetix.ttx.network.protocal.MessageCountResponse;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.framework.message.TNMessageCenter.ITnNotification;

import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;

public class TTXMessageCountMonitor implements Observer {

	/**
	 * 5 * 60 * 1000 = 300000 ms, which is one message-count poll every five minutes.
	 */
	private static final long NOTIFY_INTERVEL = 5 * 60 * 1000;

	private static final TTXMessageCountMonitor instance = new TTXMessageCountMonitor();

	private TimerTask timerTask;

	private TTXMessageCountMonitor() {
	}

	public static TTXMessageCountMonitor getInstance() {
		return instance;
	}

	/**
	 * The previous task is cancelled first so only one polling loop runs. With a delay of 0, each
	 * start also triggers an immediate check.
	 */
	public synchronized void startRequestLoop() {
		if (null != timerTask) {
			timerTask.cancel();
		}
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Timer threads have no Looper, so one is prepared for code running on this thread
				// that needs it.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				checkMessageCount();
			}
		};
		TimerUtil.schedule(timerTask, 0, NOTIFY_INTERVEL);
		TNMessageCenter.defaultMessageCenter().registerObserver(
				this,
				"ttx.notification.message.count.request.hint");
		TNMessageCenter
				.defaultMessageCenter()
				.registerObserver(
						this,
						"ttx.notification.message.remind.update");
		TNMessageCenter
				.defaultMessageCenter()
				.registerObserver(
						this,
						"ttx.notification.message.friend.invite.update");
		TNMessageCenter.defaultMessageCenter().registerObserver(this,
				"ttx.notification.login");
	}

	public synchronized void stopRequestLoop() {
		TNMessageCenter.defaultMessageCenter().removeObserver(this);
		if (null != timerTask) {
			timerTask.cancel();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof ITnNotification) {
			// Notifications may arrive on a thread without a Looper, so one is prepared before any
			// queries run.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			ITnNotification notification = (ITnNotification) data;
			String notificationName = notification.getName();
			if ("ttx.notification.message.remind.update"
					.equals(notificationName)) {
				TTXRemindMsgManager.getInstance().queryRemindMessage(null);
			} else if ("ttx.notification.message.friend.invite.update"
					.equals(notificationName)) {
				TTXInviteMsgManager.getInstance().queryInviteMsg();
			} else if ("ttx.notification.message.count.request.hint"
					.equals(notificationName)) {
				// A hint restarts the loop, which checks at once and resets the five-minute
				// period.
				startRequestLoop();
			}
		}
	}

	private void checkMessageCount() {
		MessageCountRequest messageCountRequest = new MessageCountRequest();
		NetworkTask.execute(messageCountRequest, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				MessageCountResponse messageCountResponse = new MessageCountResponse(
						response);
				// Each follow-up query runs only when the server reports a count above zero for
				// that message type.
				if (messageCountResponse.isSuccess()) {
					// message type 1: friend invites
					if (messageCountResponse
							.getMessageCount(1) > 0) {
						TTXInviteMsgManager.getInstance().queryInviteMsg();
					}
					// message type 14: reminders
					if (messageCountResponse
							.getMessageCount(14) > 0) {
						TTXRemindMsgManager.getInstance()
								.queryRemindMessage(null);
					}
					// message type 16: inner messages
					if (messageCountResponse
							.getMessageCount(16) > 0) {
						TTXInnerMsgManager.getInstance()
								.queryInnerMessage(null);
					}

				}

			}

		});
	}

}
