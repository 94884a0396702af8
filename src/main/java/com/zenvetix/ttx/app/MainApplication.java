/*
 * Process-wide Application that exposes itself through a static accessor, owns the location
 * provider and tracks open activities. startApp marks the app as running and installs a helper
 * that listens for the bad-token notification. exit finishes every tracked activity and drops that
 * helper. It then either sends logs in the background or stores them and kills the process.
 */
package com.zenvetix.ttx.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenvetix.ttx.location.BaiduService;
import com.zenvetix.ttx.location.IGpsProvider;
import com.zenvetix.ttx.ui.ImageManager;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TTXLogger;
import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

public class MainApplication extends Application {
	private static MainApplication application;
	private static String packageVersion;
	private static int exitTimes;
	private List<Activity> listActivity = new ArrayList<Activity>();
	private GlobalHelper helper = null;
	private boolean isRunning = false;
	private IGpsProvider baiduService;

	@Override
	public void onCreate() {
		baiduService = new BaiduService(this);
		super.onCreate();
		application = this;
		// Must follow the assignment above: initPackageVersion reads the static application field,
		// and a null there would be caught as an exception and leave the version empty.
		packageVersion = initPackageVersion();
	}	

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Clears the same image and URL cache memory that the background scavenger also clears.
		ImageManager.getInstance().onLowMemory();
		UrlCacheManager.getInstance().cleanupMemory();
		System.gc();
	}

	public static MainApplication getInstance() {
		return application;
	}

	public static String getPackageVersion() {
		return packageVersion;
	}
	
	public IGpsProvider getBaiduService() {
		return baiduService;
	}

	private String initPackageVersion() {
		String versionName = "";
		try {
			PackageManager pm = application.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(application.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
			// keep at most the first three dot-separated parts
			StringTokenizer st = new StringTokenizer(versionName, ".");
			int count = 0;
			StringBuffer sb = new StringBuffer();
			while (st.hasMoreTokens()) {
				count++;
				sb.append(st.nextToken());
				if (count == 3) {
					break;
				}
				sb.append('.');
			}
			versionName = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;

	}

	public void startApp() {
		packageVersion = initPackageVersion();
		// a start without an exit in between replaces the helper rather than adding a second one
		if (helper != null) {
			helper.release();
		}
		helper = new GlobalHelper();
		isRunning = true;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public boolean isExit() {
		return !isRunning;
	}

	public void addActivity(Activity activity) {
		listActivity.add(activity);
	}

	public void removeActivity(Activity activity) {
		listActivity.remove(activity);
	}

	public void exit(boolean isForced) {
		try {
			exitTimes++;
			// Walks a copy so that removeActivity calls made while activities finish cannot change
			// the list under the loop.
			List<Activity> list = new ArrayList<Activity>();
			list.addAll(listActivity);
			for (Activity activity : list) {
				activity.finish();
			}
			if (helper != null) {
				helper.release();
			}
			listActivity.clear();
			isRunning = false;
			helper = null;
		} finally {
			// every fifth exit, or a forced one, kills the process
			if (exitTimes % 5 == 0 || isForced) {
				// Logs are stored synchronously first because killing the process would end any
				// background send before it finished.
				storeLogs();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} else {
				// The process stays alive on this path, so the logs are sent on a new background
				// thread.
				sendLogs();
			}
		}
	}

	private void storeLogs() {
		ClientLogger.storeTtxMemoryLogs(this);
	}

	private void sendLogs() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Memory logs are flushed first; the callback then tidies and flushes the cached
				// logs, keeping that order.
				ClientLogger.flushTtxMemoryLogs(MainApplication.this,new Runnable() {
					
					@Override
					public void run() {
						ClientLogger.checkTtxCacheLogAndNeaten(MainApplication.this);
						ClientLogger.flushTtxCacheLogs(MainApplication.this);
					}
				});
			}
		}).start();
	}

	/**
	 * Lives from startApp until exit or the next startApp; release must run each time or the old
	 * helper stays registered with the message center.
	 */
	private class GlobalHelper implements Observer {
		GlobalHelper() {
			TNMessageCenter.defaultMessageCenter().registerObserver(this,
					"ttx.notification.badToken");
		}

		@Override
		public void update(Observable arg0, Object data) {
			if (data instanceof TNMessageCenter.ITnNotification) {
				// On a bad-token notification both the normal and the anonymous tokens are cleared
				// before the exit starts.
				if ("ttx.notification.badToken"
						.equals(((TNMessageCenter.ITnNotification) data)
								.getName())) {
					ContextManager.getInstance().setSsoToken(null);
					ContextManager.getInstance().setAnonymousSsoToken(null);
					TTXLogger.log("SSO TOKEN ERROR!!!");
					ActivityFlowUtil.startExit();
				}
			}
		}

		protected void release() {
			TNMessageCenter.defaultMessageCenter().removeObserver(this);
		}
	}
}
