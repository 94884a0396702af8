/*
 * Shows a POI's detail screen as an MVC activity backed by PoiDetailFacade. On create and on each
 * new intent, it cancels the POI's local alert when the launch came from a note. Between onCreate
 * and onDestroy it observes the moments-update message; on each one it fetches the detail again
 * and, on success, refreshes the proxy and sends SHOW_SEARCH_DETAIL_MAIN. On finish, it logs a
 * detail-view event whose referrer is taken from the previous activity's name.
 */
package com.zenvetix.ttx.module.poi.detail;

import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.app.services.LocalNotificationIdGenerator;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.detail.model.PoiDetailProxy;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.PoiDetailRequest;
import com.zenvetix.ttx.network.protocal.PoiDetailResponse;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.poi.PoiDetail;
import com.fenvovel.ttx.data.protocol.beans.PoiDetailBean;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.Observable;
import java.util.Observer;

public class PoiDetailActivity extends CommonMvcActivity implements Observer {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkIntentAndClearNote(getIntent());
		// The matching removeObserver is in onDestroy, so the activity is only observed while it
		// exists.
		TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.momentsUpdate");
	}
	
	private void log() {
		// Every missing piece (proxy, poi, or a tnPid that is not positive) returns quietly, and
		// any exception is caught, so logging can never stop finish.
		try {
			PoiDetailProxy proxy = (PoiDetailProxy)getFacadeInstance().retrieveProxy("PoiDetailProxy");
			if(proxy == null) {
				return;
			}
			Poi poi = proxy.getPoi();
			if(poi == null) {
				return;
			}
			
			long tnPid = poi.getPoiBean().getTnPoiId();
			if(tnPid <= 0) {
				return;
			}

			Intent intent = getIntent();
			String preActivity = intent.getStringExtra("extra.activity.previous");
			// For example, coming from MY_FAV_POI gives "FAVORITE", and a missing extra leaves
			// "OTHER".
			String referrer = "OTHER";
			if(ActivityNames.SEARCH_POI_RESULT.equals(preActivity)
					|| ActivityNames.QUICK_SEARCH.equals(preActivity) 
					|| ActivityNames.BARCODE.equals(preActivity)
					|| ActivityNames.SURROUNDING.equals(preActivity)
					|| ActivityNames.POI_SELECTOR.equals(preActivity)) {
				referrer = "SEARCH";
			} else if(ActivityNames.MY_FAV_POI.equals(preActivity)) {
				referrer = "FAVORITE";
			} else if(ActivityNames.MESSAGE.equals(preActivity)) {
				referrer = "FEED";
			} 
			
			ClientLogger.logTtxEvent("POI", "DETAIL", String.valueOf(tnPid), referrer, this);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes later getIntent calls, such as the one in log, read the
		// latest extras.
		this.setIntent(intent);
		checkIntentAndClearNote(intent);
	}
	
	@Override
	protected String getFacadeName() {
		return ActivityNames.SEARCH_POI_DETAIL;
	}

	@Override
	protected Class getFacadeClass() {
		return PoiDetailFacade.class;
	}

	private void checkIntentAndClearNote(Intent intent) {
		boolean fromNote = intent.getBooleanExtra("extra.detail.poi.record", false);
		if (!fromNote) {
			return;
		}
		
		// The default 0 stands for no pid, so nothing is cancelled in that case.
		long pid = intent.getLongExtra("extra.detail.poi.pid", 0);
		if (pid != 0) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			int id = LocalNotificationIdGenerator.genPoiConsumeAlertId(pid);
			// cancel removes only a notification posted under the same id, so the id comes from
			// the same generator keyed by pid.
			nm.cancel(id);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	@Override
	public void finish() {
		// Logging runs before super.finish so the facade and its proxy can still be read.
		log();
		super.finish();
	}

	
	@Override
	public void onBackPressed() {
		// The result is set before super so the caller receives RESULT_OK when Back closes this
		// screen.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		TNMessageCenter.defaultMessageCenter().removeObserver(this, "ttx.notification.momentsUpdate");
		super.onDestroy();
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof TNMessageCenter.ITnNotification) {
			if ("ttx.notification.momentsUpdate".equals(((TNMessageCenter.ITnNotification) data).getName())) {
				final PoiDetailFacade facade = (PoiDetailFacade)getFacadeInstance();
				if (facade != null) {
					final PoiDetailProxy proxy = (PoiDetailProxy)facade.retrieveProxy("PoiDetailProxy");
					if (proxy != null) {
						// Without a last known location the request is sent with coordinates 0, 0.
						double latitude = 0;
						double longitude = 0;
						
						Location loc = TTXLocationManager.getInstance().getLastLocation();
						if(loc != null){
							latitude = loc.getLatitude();
							longitude = loc.getLongitude();
						}
						// tnPoiId is 0 when the proxy holds no poi yet; the request still uses
						// proxy.getPoiId().
						long tnPoiId = proxy.getPoi() == null ? 0 : proxy.getPoi().getPoiBean().getTnPoiId();
						
						PoiDetailRequest request = new PoiDetailRequest(proxy.getPoiId(), tnPoiId, 80, 3, latitude, longitude);
						NetworkTask.execute(request, new IActionListener() {
							@Override
							public void actionFinished(HttpRequest request, HttpResponse response) {
								PoiDetailResponse poiDetailResponse = new PoiDetailResponse(response);
								PoiDetailBean bean = poiDetailResponse.getPoiDetailBean();
								// A response without a bean leaves the proxy and the screen
								// unchanged.
								if (bean != null) {
									proxy.setRecordCount(bean.getRecordcount());
									proxy.setPoiDetail(new PoiDetail(bean));
									// The proxy is updated first, so whatever handles this
									// notification reads the fresh detail and record count.
									facade.sendNotification(PoiDetailNotificationNames.SHOW_SEARCH_DETAIL_MAIN);
								}
							}
						});
					}
				}
			}
		}
	}
}
