/*
 * Hosts the coupon detail screen through an MVC facade. Before the facade's views take over, it
 * clears the start or end alert that may have launched the screen. It records one detail-view log
 * event when the user leaves. It also turns a barcode scan result into a SHOW_COUPON_DETAIL
 * notification. The CouponDetailProxy held by the facade is the state shared by the logging and
 * scan-result paths.
 */
package com.zenvetix.ttx.module.coupondetail;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.module.coupondetail.model.CouponDetailProxy;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class CouponDetailActivity extends CommonMvcActivity {

	/**
	 * Set the first time log() runs, so the event is recorded at most once per activity instance.
	 */
	private boolean mViewLogged = false;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Runs on every creation, so an alert tap marks the alert done even if the detail view is
		// never shown.
		checkIsAlert(intent);
	}
	
	/**
	 * Reads the current coupon from the facade's proxy and logs it with a referrer derived from
	 * the previous screen name. Any exception is printed and swallowed, so logging never blocks
	 * closing the screen.
	 */
	private void log() {
		if (mViewLogged) {
			return;
		}
		mViewLogged = true;
		try {
			CouponDetailProxy proxy = (CouponDetailProxy) getFacadeInstance().retrieveProxy(CouponDetailProxy.NAME);
			if(proxy != null) {
				CouponInstBean couponInstBean = proxy.getCouponInstBean();
				if(couponInstBean != null) {
					// Starts from the instance's coupon id and prefers the embedded coupon bean's
					// id when that bean is present.
					long couponId = couponInstBean.getCouponId();
					CouponBean couponBean = couponInstBean.getCouponJson();
					if(couponBean != null) {
						couponId = couponBean.getId();
					}
					
					// Ids of zero or below are not logged.
					if(couponId > 0) {
						// Search-type screens map to SEARCH, the my-coupon screen to FAVORITE and
						// the message screen to FEED. Any other screen, or no previous screen,
						// stays OTHER.
						String referrer = "OTHER";
						String preActivity = getIntent().getStringExtra("extra.activity.previous");
						if(ActivityNames.SEARCH_POI_RESULT.equals(preActivity)
								|| ActivityNames.QUICK_SEARCH.equals(preActivity)
								|| ActivityNames.BARCODE.equals(preActivity)
								|| ActivityNames.SURROUNDING.equals(preActivity)
								|| ActivityNames.POI_SELECTOR.equals(preActivity)) {
							referrer = "SEARCH";
						} else if(ActivityNames.MY_COUPON.equals(preActivity)){
							referrer = "FAVORITE";
						} else if(ActivityNames.MESSAGE.equals(preActivity)) {
							referrer = "FEED";
						}
						ClientLogger.logTtxEvent("COUPON", "DETAIL",  String.valueOf(couponId), referrer, this);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Logged here as well as in finish(); the flag keeps the two paths from producing two
		// events.
		log();
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		log();
		super.finish();
	}
	
	@Override
	protected String getFacadeName() {
		return ActivityNames.COUPON_DETAIL;
	}

	@Override
	protected Class getFacadeClass() {
		return CouponDetailFacade.class;
	}
	
	/**
	 * The "couponId" extra is read as a coupon instance id, and 0 means there is nothing to clear.
	 * The start-alert and end-alert flags are checked independently. Each found instance has its
	 * alert marked done and the notification whose id came in the intent cancelled, with -1 used
	 * when no id is given.
	 */
	private void checkIsAlert(Intent intent) {
		long couponInstId = intent.getLongExtra("couponId", 0l);
		if (couponInstId != (long) 0) {
			if (intent.getBooleanExtra("extra.alert.isfromstartalert", false)) {
				CouponInstBean couponInstBean = FavCouponManager.getInstance().getCouponInstById(couponInstId);
				if (couponInstBean != null) {
					CouponManager.getInstance().setStartAlertDone(couponInstBean, true);
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(intent.getIntExtra("extra.common.notification.id", -1));
				}
			}
		}
		if (couponInstId != (long) 0) {
			if (intent.getBooleanExtra("extra.alert.isfromendalert", false)) {
				CouponInstBean couponInstBean = FavCouponManager.getInstance().getCouponInstById(couponInstId);
				if (couponInstBean != null) {
					CouponManager.getInstance().setEndAlertDone(couponInstBean, true);
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(intent.getIntExtra("extra.common.notification.id", -1));
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only barcode-scan results, and only when the scan returned RESULT_OK with data.
		if (requestCode == CommonActivityRequestCode.REQUEST_SCAN_BARCODE) {
			if (resultCode == RESULT_OK && data != null) {
				if (getFacadeInstance() != null) {
					CouponDetailProxy couponDetailProxy = (CouponDetailProxy) getFacadeInstance().retrieveProxy(CouponDetailProxy.NAME);
					boolean isQrCodeMatch = data.getBooleanExtra("isQrCodeMatch", false);
					// A matching QR code reuses the coupon already loaded and just redisplays it
					// in barcode mode.
					if (isQrCodeMatch) {
						couponDetailProxy.setFromBarcode(true);
						getFacadeInstance().sendNotification(CouponDetailNotificationNames.SHOW_COUPON_DETAIL);
					} else {
						String resCode = data.getStringExtra("resCode");
						String applyResponseJson = data.getStringExtra("applyResponse");
						// Only resCode "0" is acted on: the returned apply response becomes the
						// current coupon instance before the detail view is refreshed. Other codes
						// leave the screen unchanged.
						if ("0".equals(resCode)) {
							CouponInstBean result = JsonSerializer.getInstance().fromJsonString(applyResponseJson, CouponInstBean.class);
							CouponManager.getInstance().setCurrentCouponInst(result);
							couponDetailProxy.setFromBarcode(true);
							getFacadeInstance().sendNotification(CouponDetailNotificationNames.SHOW_COUPON_DETAIL);
						}
					}
				}
			}
		}
	}
}
