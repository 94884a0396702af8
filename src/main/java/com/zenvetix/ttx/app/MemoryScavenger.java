package com.zenvetix.ttx.app;

import android.app.Activity;

import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.module.common.FavPoiManager;
import com.zenvetix.ttx.module.common.MessageManager;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.module.recentbrowse.RecentBrowseManager;
import com.zenvetix.ttx.module.surrounding.model.SurroundingManager;
import com.zenvetix.ttx.ui.ImageManager;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.TTXLogger;
import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.message.BadgeCountManager;
import com.fenvovel.ttx.framework.message.TNMessageCenter;

import java.util.Observable;
import java.util.Observer;

/**
 * MemoryScavenger
 * <p>
 * Description: This class releases memory while ttx is in the background and
 * closes the application when it has been in the background for over 60
 * minutes.
 * <p>
 * A {@link ScanThread} scavenger thread wakes up whenever an activity is
 * paused, or at the latest every 15 minutes. If an activity is paused, it
 * stores the managers' data and clears their memory, or stops the activitys
 * and makes the application exit once the pause lasts over 60 minutes.
 * 
 */
public class MemoryScavenger implements Observer {

	static String[] ROOT_ACTIVITIES = {ActivityNames.HOME};

	private static MemoryScavenger instance = new MemoryScavenger();

	public static MemoryScavenger getInstance() {
		return instance;
	}

	private boolean isActivityPaused;
	private long lastPauseTime;
	private Activity currentActivity;
	private ScanThread scanThread;

	private MemoryScavenger() {
	}

	public void start() {
		// Stopping first keeps repeated start() calls from leaving duplicate observers or a second
		// running thread.
		stop();
		TNMessageCenter.defaultMessageCenter().registerObserver(this,
				"ttx.notification.activityPaused");
		TNMessageCenter.defaultMessageCenter().registerObserver(this,
				"ttx.notification.activityResumed");
		scanThread = new ScanThread();
		scanThread.start();
	}

	public void stop() {
		TNMessageCenter.defaultMessageCenter().removeObserver(this);
		if (scanThread != null) {
			scanThread.cancel();
		}
	}

	@Override
	public void update(Observable o, Object data) {
		if (data instanceof TNMessageCenter.ITnNotification) {
			TNMessageCenter.ITnNotification notify = (TNMessageCenter.ITnNotification) data;
			if ("ttx.notification.activityPaused".equals(notify.getName())) {
				isActivityPaused = true;
				lastPauseTime = System.currentTimeMillis();
				// Wakes ScanThread from its wait on the same monitor.
				synchronized (instance) {
					instance.notify();
				}
			} else if ("ttx.notification.activityResumed".equals(notify.getName())) {
				isActivityPaused = false;
				// This activity is the one exited once the pause passes 60 minutes.
				currentActivity = (Activity) notify.getObejct();

			}

		}
	}

	/**
	 * @ClassName ScanThread 
	 * @Description add sleep method to make it can not be stopped immediately.
	 */
	class ScanThread extends Thread {
		/**
		 * cancel() does not interrupt. The thread notices the flag only after its current wait and
		 * sleep, up to about 15 minutes later.
		 */
		boolean isCancel;

		void cancel() {
			isCancel = true;
		}

		/**
		 * add sleep method to make it can not be stopped immediately.
		 */
		void sleep() {
			// sleep 2.5 seconds
			try {
				// 60 * 1000 * 5 / 120 = 2500 ms.
				Thread.sleep(60 * 1000 * 5 / 120);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			TTXLogger.log("MemoryScavenger ::: start");
			sleep();
			while (!isCancel) {
				synchronized (instance) {
					try {
						// 900000 ms = 15 minutes. A pause notification ends the wait early.
						instance.wait(900000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				sleep();
				if (isCancel) {
					break;
				}
				// If a resume arrived during the wait, this wake-up does nothing.
				if (isActivityPaused) {
					// 60 * 1000 * 60 = 3,600,000 ms = 60 minutes since the last pause.
					if (System.currentTimeMillis() - lastPauseTime > 60 * 1000 * 60) {
						ActivityFlowUtil.startExit(currentActivity);
						TTXLogger.log("MemoryScavenger ::: go background over 60 minutes, exit");
					} else {
						// While still paused, every wake-up repeats this cleanup until the 60
						// minutes pass.
						TTXLogger.log("MemoryScavenger ::: cleanup memory here");
						TTXMomentsManager.getInstance().store();
						MessageManager.getInstance().store();
						CouponManager.getInstance().store();
						BadgeCountManager.getInstance().storeMessage();
						FriendManager.getInstance().storeRecentFriend();
						CategoryManager.getInstance().storePoiCategoryIndex();
						SurroundingManager.getInstance().store();
						// Stored before clearing so surrounding data survives the release.
						SurroundingManager.getInstance().clear();
						CityManager.getInstance().store();
						FavPoiManager.getInstance().store();
						FavCouponManager.getInstance().store();
						ImageManager.getInstance().clear();
						UrlCacheManager.getInstance().cleanupMemory();
						RecentBrowseManager.getInstance().storeRecentBrowseData();
						System.gc();

					}
				}
			}
			TTXLogger.log("MemoryScavenger ::: exit");
		}

	}

}
