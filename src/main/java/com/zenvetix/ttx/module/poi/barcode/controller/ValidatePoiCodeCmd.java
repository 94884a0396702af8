/*
 * Checks a scanned or typed code, choosing the check from the launching intent's extras. With
 * positive coupon and POI ids, usage type 2 compares the code with the qrCode extra on the device,
 * and other types send a coupon-apply request. Without those ids the code goes to server
 * validation along with the last known location. A success logs an event, then returns a result or
 * opens a detail screen and finishes the activity. A failure logs an event and posts
 * SHOW_BARCODE_FAIL on the UI thread. The network callbacks read the isManualInput flag again.
 */
package com.zenvetix.ttx.module.poi.barcode.controller;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.barcode.BarcodeNotificationNames;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CouponApplyRequest;
import com.zenvetix.ttx.network.protocal.CouponApplyResponse;
import com.zenvetix.ttx.network.protocal.PoiDetailResponse;
import com.zenvetix.ttx.network.protocal.ValidateBarcodeRequest;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.CouponReceiptBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.PoiDetailBean;
import com.fenvovel.ttx.log.ClientLogger;

import java.net.HttpURLConnection;

import org.puremvc.java.multicore.interfaces.INotification;

public class ValidatePoiCodeCmd extends CommonCmd
{

    /**
     * Set on every execute from whether the body carried the manual marker. The asynchronous
     * callbacks read it later to choose between the input and picture event names. A second
     * execute on this instance before a callback fires changes what that callback logs.
     */
    boolean isManualInput = false;

    public ValidatePoiCodeCmd(CommonMvcActivity activity)
    {
        super(activity);
    }

    @Override
    public void execute(INotification notification)
    {
        // A body containing the text manual is treated as typed input; anything else is treated as
        // a camera result.
        String barcode = (String)notification.getBody();
        Intent intent = activity.getIntent();
        // A missing extra falls back to -1, which fails the greater-than-zero check below and
        // sends the code to sendValidateCode.
        long couponId = intent.getLongExtra("couponId", -1L);
        long poiId = intent.getLongExtra("poiId", -1L);
        long usageType = intent.getLongExtra("usageType", -1L);

        if (barcode.contains("manual"))
        {
            isManualInput = true;
            // Everything from the first occurrence of manual onward is dropped, so
            // 1234567890manual becomes 1234567890.
            int start = barcode.indexOf("manual");
            barcode = barcode.substring(0, start);
        }
        else
        {
            isManualInput = false;
        }
        // Both ids must be positive to take the coupon path. A zero or missing id routes the code
        // to server validation instead.
        if (couponId > 0 && poiId > 0)
        {
            // For usage type 2 the check happens on the device. A scanned code must equal the
            // qrCode extra exactly, while typed input only has to match its last ten characters.
            if (usageType == 2)
            {
                String qrCode = intent.getStringExtra("qrCode");
                boolean isCodeMatch = false;
                if (isManualInput)
                {
                    isCodeMatch = isManualInputMatch(barcode, qrCode);
                }
                else
                {
                    // This is an exact, case-sensitive comparison of the whole scanned string with
                    // the extra.
                    isCodeMatch = qrCode.equals(barcode);
                }

                if (isCodeMatch)
                {
                    if (isManualInput)
                    {
                        ClientLogger.logEvent("EVENT_BARCODE_INPUT_RECOGNIZE_SUCCESS", getActivity(),
                                "come_from", "coupon_qr_validate");
                    }
                    else
                    {
                        ClientLogger.logEvent("EVENT_BARCODE_PICTURE_RECOGNIZE_SUCCESS", getActivity(),
                                "come_from", "coupon_qr_validate");
                    }
                    // The caller receives isQrCodeMatch set to true in the result intent. The
                    // activity finishes before the apply request below is sent.
                    Intent result = new Intent();
                    result.putExtra("isQrCodeMatch", true);
                    activity.setResult(Activity.RESULT_OK, result);
                    activity.finish();
                    // Sends the matched qrCode as the extra code with a null apply code. Nothing
                    // waits for the reply or reads it.
                    sendOfflineCouponApply(couponId, poiId, qrCode, null);
                    ClientLogger.logTtxEvent("COUPON", "USE",
                            String.valueOf(couponId), "QR_SCAN", activity);
                }
                else
                {
                    // A failed local match posts a different failure code for typed input than for
                    // a scan. The value goes unchanged to whatever handles SHOW_BARCODE_FAIL.
                    if (isManualInput)
                    {
                        ClientLogger.logEvent("EVENT_BARCODE_INPUT_RECOGNIZE_FAILED", getActivity(),
                                "come_from", "coupon_qr_validate");
                        sendNotificationOnUiThread(BarcodeNotificationNames.SHOW_BARCODE_FAIL,
                                "501");
                    }
                    else
                    {
                        ClientLogger.logEvent("EVENT_BARCODE_PICTURE_RECOGNIZE_FAILED", getActivity(),
                                "come_from", "coupon_qr_validate");
                        sendNotificationOnUiThread(BarcodeNotificationNames.SHOW_BARCODE_FAIL,"7");
                    }
                }
            }
            else
            {
                // Any other usage type, including -1 when the extra is missing, leaves the check
                // to the server through a coupon-apply request.
                sendCouponApply(couponId, poiId, barcode);
            }
        }
        else
        {
            if (isManualInput)
            {
                // With the code passed as both arguments, the test reduces to a non-null,
                // ten-character check, because any string ends with itself. For example, 12345
                // fails here and posts 501 without sending any request.
                if (isManualInputMatch(barcode, barcode))
                {
                    sendValidateCode(barcode);
                }
                else
                {
                    sendNotificationOnUiThread(BarcodeNotificationNames.SHOW_BARCODE_FAIL,
                            "501");
                }
            }
            else
            {
                // Scanned codes go to the server with no length check.
                sendValidateCode(barcode);
            }
        }
    }

    /**
     * Returns true only when both strings are non-null, the typed code has exactly ten characters,
     * and the extra code ends with it. For example, AB1234567890 matches 1234567890, but a
     * nine-character entry never matches.
     */
    private boolean isManualInputMatch(String manualInputCode, String extraCode)
    {
        if ((extraCode != null) && (manualInputCode != null) && (manualInputCode.length() == 10))
        {
            if (extraCode.endsWith(manualInputCode))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The listener body is empty, so the HTTP status and any failure of this request are never
     * seen. No loading indicator is shown for it.
     */
    private void sendOfflineCouponApply(long coupon_id, long poi_id, String extra_code, String applyCode)
    {
        CouponApplyRequest request = new CouponApplyRequest(coupon_id, poi_id, extra_code, applyCode);
        NetworkTask.execute(request, new IActionListener()
        {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response)
            {
            }
        });
    }

    private void sendValidateCode(String code)
    {
        // Loading is shown here and dismissed on every branch of the callback before any screen
        // change or failure notice.
        activity.showLoading();
        double lat = 0;
        double lon = 0;
        // Without a last known location both coordinates stay 0, and the request is still sent.
        Location location = TTXLocationManager.getInstance().getLastLocation();
        if (location != null)
        {
            lat = location.getLatitude();
        }
        if (location != null)
        {
            lon = location.getLongitude();
        }
        ValidateBarcodeRequest request = new ValidateBarcodeRequest(code, lat, lon);
        NetworkTask.execute(request, new IActionListener()
        {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response)
            {
                // Only an HTTP 200 reply is parsed. Any other status dismisses loading and posts
                // SHOW_BARCODE_FAIL with no code.
                if (response.getStatus() == HttpURLConnection.HTTP_OK)
                {
                    final PoiDetailResponse detailResponse = new PoiDetailResponse(response);
                    PoiDetailBean poiDetailBean = detailResponse.getPoiDetailBean();
                    activity.dismissLoading();
                    // The parsed detail is checked in order: a coupon instance wins over a POI. If
                    // neither is present, control falls through to the failure logging below.
                    if (poiDetailBean != null)
                    {
                        PoiBean detailBean = poiDetailBean.getPoi();
                        final CouponInstBean couponInst = poiDetailBean.getCouponInst();
                        if (couponInst != null)
                        {
                            if (isManualInput)
                            {
                                ClientLogger.logEvent("EVENT_BARCODE_INPUT_RECOGNIZE_SUCCESS", getActivity(),
                                        "come_from", "coupon_qr_scan");
                            }
                            else
                            {
                                ClientLogger.logEvent("EVENT_BARCODE_PICTURE_RECOGNIZE_SUCCESS",
                                        getActivity(), "come_from", "coupon_qr_scan");
                            }
                            // The POI from the same response is attached to the coupon before
                            // startCouponDetailFromBarcode is called. It is not null-checked, so a
                            // response with only a coupon attaches null.
                            couponInst.setPoiInfo(detailBean);
                            ActivityFlowUtil.startCouponDetailFromBarcode(activity, couponInst);
                            // The activity finishes after the next screen is started, and the
                            // return keeps the failure logging below from running.
                            activity.finish();
                            ClientLogger.logTtxEvent("COUPON", "USE",
                                    String.valueOf(couponInst.getCouponId()), "QR_SCAN",
                                    activity);
                            return;
                        }
                        else
                            if (detailBean != null)
                            {
                                if (isManualInput)
                                {
                                    ClientLogger.logEvent("EVENT_BARCODE_INPUT_RECOGNIZE_SUCCESS",
                                            getActivity(), "come_from", "coupon_qr_scan");
                                }
                                else
                                {
                                    ClientLogger.logEvent("EVENT_BARCODE_PICTURE_RECOGNIZE_SUCCESS",
                                            getActivity(), "come_from", "coupon_qr_scan");
                                }
                                ActivityFlowUtil.startPoiDetail(getActivity(), detailBean);
                                activity.finish();
                                return;
                            }
                    }
                    if (isManualInput)
                    {
                        ClientLogger.logEvent("EVENT_BARCODE_INPUT_RECOGNIZE_FAILED", getActivity(),
                                "come_from", "coupon_qr_scan");
                    }
                    else
                    {
                        ClientLogger.logEvent("EVENT_BARCODE_PICTURE_RECOGNIZE_FAILED", getActivity(),
                                "come_from", "coupon_qr_scan");
                    }
                    // The failure body is the parsed response's own status as a string. This is
                    // the case where an HTTP 200 body held neither a coupon nor a POI.
                    sendNotificationOnUiThread(BarcodeNotificationNames.SHOW_BARCODE_FAIL,String.valueOf(detailResponse.getStatus()));
                }
                else
                {
                    activity.dismissLoading();
                    sendNotificationOnUiThread(BarcodeNotificationNames.SHOW_BARCODE_FAIL);
                }
            }
        });
    }

    private void sendCouponApply(long coupon_id, long poi_id, String extra_code)
    {
        // Unlike sendValidateCode, this method never checks the HTTP status. The reply is always
        // parsed, and the outcome depends only on the coupon instance and its receipt.
        activity.showLoading();
        CouponApplyRequest request = new CouponApplyRequest(coupon_id, poi_id, extra_code);
        NetworkTask.execute(request, new IActionListener()
        {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response)
            {
                final CouponApplyResponse applyResponse = new CouponApplyResponse(response);
                final CouponInstBean result = applyResponse.getCouponInst();
                // Loading is dismissed before any branch, so every outcome below leaves the
                // indicator hidden.
                activity.dismissLoading();
                if (result != null)
                {
                    CouponReceiptBean receipt = result.getCouponReceiptJson();
                    if (receipt != null)
                    {
                        String resCode = receipt.getResCode();
                        // Only a receipt code equal to the string 0 counts as success. A null or
                        // any other code takes the failure path.
                        if ("0".equals(resCode))
                        {
                            if (isManualInput)
                            {
                                ClientLogger.logEvent("EVENT_BARCODE_INPUT_RECOGNIZE_SUCCESS", getActivity(),
                                        "come_from", "coupon_qr_validate");
                            }
                            else
                            {
                                ClientLogger.logEvent("EVENT_BARCODE_PICTURE_RECOGNIZE_SUCCESS",
                                        getActivity(), "come_from", "coupon_qr_validate");
                            }
                            // The caller gets both the receipt code and the raw response text in
                            // the result intent.
                            Intent data = new Intent();
                            data.putExtra("resCode", resCode);
                            data.putExtra("applyResponse", response.getResponseString());
                            activity.setResult(Activity.RESULT_OK, data);
                            activity.finish();
                            ClientLogger.logTtxEvent("COUPON", "USE",
                                    String.valueOf(result.getCouponId()), "QR_SCAN", activity);
                            return;
                        }
                        // Any other receipt code is passed on unchanged as the SHOW_BARCODE_FAIL
                        // body.
                        sendNotificationOnUiThread(BarcodeNotificationNames.SHOW_BARCODE_FAIL, resCode);
                        if (isManualInput)
                        {
                            ClientLogger.logEvent("EVENT_BARCODE_INPUT_RECOGNIZE_FAILED", getActivity(),
                                    "come_from", "coupon_qr_validate");
                        }
                        else
                        {
                            ClientLogger.logEvent("EVENT_BARCODE_PICTURE_RECOGNIZE_FAILED", getActivity(),
                                    "come_from", "coupon_qr_validate");
                        }
                        return;
                    }
                    else
                    {
                        // A coupon instance without a receipt is a failure that posts
                        // SHOW_BARCODE_FAIL with no code, the same as when no coupon instance was
                        // parsed at all.
                        if (isManualInput)
                        {
                            ClientLogger.logEvent("EVENT_BARCODE_INPUT_RECOGNIZE_FAILED", getActivity(),
                                    "come_from", "coupon_qr_validate");
                        }
                        else
                        {
                            ClientLogger.logEvent("EVENT_BARCODE_PICTURE_RECOGNIZE_FAILED", getActivity(),
                                    "come_from", "coupon_qr_validate");
                        }
                        sendNotificationOnUiThread(BarcodeNotificationNames.SHOW_BARCODE_FAIL);
                        return;
                    }
                }
                else
                {
                    if (isManualInput)
                    {
                        ClientLogger.logEvent("EVENT_BARCODE_INPUT_RECOGNIZE_FAILED", getActivity(),
                                "come_from", "coupon_qr_validate");
                    }
                    else
                    {
                        ClientLogger.logEvent("EVENT_BARCODE_PICTURE_RECOGNIZE_FAILED", getActivity(),
                                "come_from", "coupon_qr_validate");
                    }
                    sendNotificationOnUiThread(BarcodeNotificationNames.SHOW_BARCODE_FAIL);
                    return;
                }
            }
        });
    }
    
}
