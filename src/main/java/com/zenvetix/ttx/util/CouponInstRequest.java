/*
 * Builds a CouponInstBean in up to two asynchronous network steps. It first fetches the coupon,
 * then fetches the POI detail only when the coupon has no embedded POI, and reports the result
 * through ICouponInstBeanRequstCallback. One cancel flag on the instance is checked in every
 * network listener and in the coupon-success handler, so after cancel() any pending results are
 * dropped and no callback fires. The flag is never reset, so a cancelled instance stays silent for
 * all later requests.
 */
package com.zenvetix.ttx.util;

import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.GetCouponRequest;
import com.zenvetix.ttx.network.protocal.GetCouponResponse;
import com.zenvetix.ttx.network.protocal.PoiDetailRequest;
import com.zenvetix.ttx.network.protocal.PoiDetailResponse;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.PoiDetailBean;

public class CouponInstRequest {

	/**
	 * Once set, stays true for the life of the instance.
	 */
	private boolean cancel;

	public CouponInstRequest(){
	}

	public void cancel() {
		cancel = true;
	}

	public void requestCouponInstBean(long couponId, final long poiId, final ICouponInstBeanRequstCallback couponInstBeanRequestCallback) {
		// One bean per call. It receives the coupon first and the POI second, and is handed to the
		// caller only when both are filled.
		final CouponInstBean couponInstBean = new CouponInstBean();
		requestCoupon(couponId, poiId, new ICouponRequestCallback() {
			@Override
			public void onRequestCouponSuccess(CouponBean couponBean) {
				if (!cancel) {
					couponInstBean.setCouponJson(couponBean);
					PoiBean returnedPoiBean = couponBean.getPoiInfo();
					// An embedded POI saves the second network round trip. poiId is only used for
					// the fallback request.
					if (returnedPoiBean != null) {
						couponInstBean.setPoiInfo(returnedPoiBean);
						couponInstBeanRequestCallback.onRequestCouponInstBeanSuccess(couponInstBean);
					} else {
						// A failure in either step ends in the same onRequestCouponInstBeanFail,
						// so the caller cannot tell which step failed.
						requestPoi(poiId, new IPoiRequestCallback() {

							@Override
							public void onRequestPoiSuccess(PoiBean poi) {
								couponInstBean.setPoiInfo(poi);
								couponInstBeanRequestCallback.onRequestCouponInstBeanSuccess(couponInstBean);
							}

							@Override
							public void onRequestPoiFail() {
								couponInstBeanRequestCallback.onRequestCouponInstBeanFail();
							}

						});
					}
				}
			}

			@Override
			public void onRequestCouponFail() {
				couponInstBeanRequestCallback.onRequestCouponInstBeanFail();
			}
		});
	}

	private void requestCoupon(long couponId, long poiId, final ICouponRequestCallback couponRequestCallback) {
		GetCouponRequest getCouponRequest = new GetCouponRequest(couponId, poiId);
		NetworkTask.execute(getCouponRequest , new IActionListener() {

			@Override
			public void actionFinished(HttpRequest httpRequest, HttpResponse httpResponse) {
				// Success requires both a parsed Coupon and its CouponBean. An empty or unparsable
				// response counts as failure.
				if (!cancel) {
					GetCouponResponse response = new GetCouponResponse(httpResponse);
					Coupon coupon = response.getCoupon();
					if (coupon != null && coupon.getCouponBean() != null) {
						couponRequestCallback.onRequestCouponSuccess(coupon.getCouponBean());
					} else {
						couponRequestCallback.onRequestCouponFail();
					}
				}
			}
		});
	}

	private void requestPoi(long poiId, final IPoiRequestCallback poiRequestCallback) {
		PoiDetailRequest request = new PoiDetailRequest(poiId);
		NetworkTask.execute(request, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest httpRequest, HttpResponse httpResponse) {
				// The same rule applies to the POI: both the detail bean and its POI must be
				// present.
				if (!cancel) {
					PoiDetailResponse response = new PoiDetailResponse(httpResponse);
					PoiDetailBean poiDetailBean = response.getPoiDetailBean();
					if (poiDetailBean != null && poiDetailBean.getPoi() != null) {
						poiRequestCallback.onRequestPoiSuccess(poiDetailBean.getPoi());
					} else {
						poiRequestCallback.onRequestPoiFail();
					}
				}
			}
		});
	}

	/**
	 * Public result callback for callers of requestCouponInstBean.
	 */
	public interface ICouponInstBeanRequstCallback {

		void onRequestCouponInstBeanSuccess(CouponInstBean couponInstBean);

		void onRequestCouponInstBeanFail();
	}

	/**
	 * Internal callbacks for each stage. They let requestCouponInstBean chain the coupon and POI
	 * requests.
	 */
	private interface ICouponRequestCallback {

		void onRequestCouponSuccess(CouponBean couponBean);

		void onRequestCouponFail();

	}

	private interface IPoiRequestCallback {

		void onRequestPoiSuccess(PoiBean poi);

		void onRequestPoiFail();

	}

}
