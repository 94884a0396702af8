/*
 * Resolves a position through the app's server. requestLocation collects the connected Wi-Fi, the
 * scan results, the serving and neighbouring cells and the operator's MCC/MNC into a
 * TTXLocationRequest, then passes the parsed Location and street to the IGpsCallback. It has no
 * lifecycle: initGpsProvider, start and stop do nothing and isStarted always returns true, so
 * requests can be made at any time after construction.
 */
package com.zenvetix.ttx.location;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.TTXLocationRequest;
import com.zenvetix.ttx.network.protocal.TTXLocationResponse;

import java.util.List;

public class TTXService implements IGpsProvider {
    private TelephonyManager telephonyManager;

    private WifiManager wifiManager;

    /**
     * Protected, so instances come from within the package, as in TTXLocationManager. Both system
     * services are fetched once and reused for every request.
     */
    protected TTXService(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void initGpsProvider() {

    }

    @Override
    public void requestLocation(final IGpsCallback callback) {
        // Radio data is read again on each call; getScanResults returns the last results the
        // system cached and starts no new scan.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        List<ScanResult> scanResult = wifiManager.getScanResults();
        CellLocation cellLocation = telephonyManager.getCellLocation();
        List<NeighboringCellInfo> neighboringCellInfos = telephonyManager.getNeighboringCellInfo();

        String networkOperator = telephonyManager.getNetworkOperator();
        int mcc = 0;
        int mnc = 0;
        try {
            // The operator string is MCC (3 digits) followed by MNC (2 or 3 digits), and all MNC
            // digits are taken: "46000" gives mcc 460, mnc 0. If parsing fails, both end up 0.
            if (networkOperator != null && networkOperator.length() >= 5) {
                mcc = Integer.valueOf(networkOperator.substring(0,3));
                mnc = Integer.valueOf(networkOperator.substring(3));
            }
        } catch (Exception ex) {
            mcc = 0;
        }

        TTXLocationRequest request = new TTXLocationRequest(wifiInfo, scanResult, cellLocation, neighboringCellInfos, mcc, mnc);

        NetworkTask.execute(request, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                TTXLocationResponse ttxLocationResponse = new TTXLocationResponse(response);
                Location location = ttxLocationResponse.getLocation();
                // A null location is reported through fail; with a null callback nothing is
                // reported. Each request produces at most one callback call.
                if (location == null || callback == null) {
                    if (callback != null) {
                        callback.fail();
                    }
                } else {
                    callback.success(location, ttxLocationResponse.getStreet());
                }
            }
        });
    }

    @Override
    public void stop() {

    }

    @Override
    public void start() {

    }

    @Override
    public boolean isStarted() {
        // Always true, so TTXLocationManager never needs to call start on this provider.
        return true;
    }
}
