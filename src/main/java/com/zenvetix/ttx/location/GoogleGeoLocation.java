/*
 * Resolves the device position through network lookups built from Wi-Fi scan data and from the
 * serving cell. The latest result of each kind is kept in a two-slot array that
 * getGeoLocationOnWifi and getGeoLocationOnCell read. requestImmediately stores the caller's
 * IGpsCallback and starts both lookups. Each lookup runs through NetworkTask with a
 * GoogleLocationRequest, parses the reply with GoogleLocationResponse, stamps the time, passes the
 * location through GpsEncryptRequest and stores it. Every path, whether skipped, empty or
 * answered, ends in wifiFinished or cellFinished, which set a finished flag and call callback()
 * once per lookup that finishes.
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
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.GoogleLocationRequest;
import com.zenvetix.ttx.network.protocal.GoogleLocationResponse;
import com.zenvetix.ttx.util.TTXLogger;
import com.fenvovel.localproxy.request.GpsEncryptRequest;

import java.util.List;

class GoogleGeoLocation {
	public final static int TYPE_WIFI = 0;
	public final static int TYPE_CELL_ID = 1;
	private final static int TYPE_COUNT = 2;

	/**
	 * Indexed by TYPE_WIFI and TYPE_CELL_ID; a slot stays null until a lookup of that kind returns
	 * a location, and a lookup that returns none leaves the previous value in place.
	 */
	private Location[] lastLocation = new Location[TYPE_COUNT];
	private WifiManager wifiManager;
	private TelephonyManager telephonyManager;
	private IGpsCallback gpsCallback;
	/**
	 * Both start false and are reset to false only when a network request is actually sent; a
	 * lookup skipped for lack of data sets its flag true at once.
	 */
	private boolean isWifiRequestFinished = false;
	private boolean isCellRequestFinished = false;

	protected GoogleGeoLocation(Context context) {
		this.wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		this.telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	protected Location getGeoLocationOnWifi() {
		return lastLocation[TYPE_WIFI];
	}

	protected Location getGeoLocationOnCell() {
		return lastLocation[TYPE_CELL_ID];
	}

	public boolean isWifiRequestFinished() {
		return this.isWifiRequestFinished;
	}

	public boolean isCellRequestFinished() {
		return this.isCellRequestFinished;
	}

	protected void requestImmediately(IGpsCallback callback) {	
		TTXLogger.log( "GoogleGeoLocation.requestImmediately() ...");
		// The callback is kept in a field, so a later call replaces the target for replies still
		// pending from an earlier one.
		this.gpsCallback = callback;
		requestLocationBaseOnWifi();
		requestLocationBaseOnCell();
	}

	private void callback() {
		if (this.gpsCallback != null) {
			this.gpsCallback.fail();
		}
	}

	private void wifiFinished() {
		isWifiRequestFinished = true;
		callback();
	}

	private void cellFinished() {
		isCellRequestFinished = true;
		callback();
	}
	
	protected void requestLocationBaseOnWifi() {
		WifiInfo connectionInfo = this.wifiManager.getConnectionInfo();
		List<ScanResult> scanResults = this.wifiManager.getScanResults();
		// The lookup is skipped only when there is neither connection info nor any scan result;
		// either one alone is enough to send a request.
		if (connectionInfo == null && (scanResults == null || scanResults.size() == 0)) {
			wifiFinished();
		}
		else
		{
			isWifiRequestFinished = false;
			GoogleLocationRequest request = new GoogleLocationRequest(connectionInfo, scanResults);
			NetworkTask.execute(request, new IActionListener()
			{
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response)
				{
					// Runs when NetworkTask reports the reply; a null location from the response
					// still ends the lookup, so the finished flag and callback fire either way.
					GoogleLocationResponse resp = new GoogleLocationResponse(response);
					android.location.Location location = resp.getLocation();
					if (location != null) {
						TTXLogger.log("Got wifi location, lat:" + location.getLatitude() + " lon:" + location.getLongitude());
						location.setTime(System.currentTimeMillis());
				        
						GpsEncryptRequest req = new GpsEncryptRequest(location);
			            req.doInNative();
			            
						lastLocation[TYPE_WIFI] = location;
					}
					wifiFinished();
				}
			});
		}
	}

	private void requestCdmaLocation(CdmaCellLocation ccl) {
		List<NeighboringCellInfo> neighboringCellInfo = this.telephonyManager.getNeighboringCellInfo();
		String networkOperator = this.telephonyManager.getNetworkOperator();
		// mcc stays 0 when the operator string is null, shorter than five characters or not
		// numeric, e.g. "12345" gives 123 but "abcde" leaves 0, and an mcc of 0 skips the request.
		int mcc = 0;
		try
		{
			if (networkOperator != null && networkOperator.length() >= 5)
				mcc = Integer.valueOf(networkOperator.substring(0, 3));
		}
		catch (Exception e)
		{
		}
		if (ccl == null && (neighboringCellInfo == null || neighboringCellInfo.size() == 0)) {
			cellFinished();
		}
		else if (mcc == 0) {
			cellFinished();
		}
		else
		{
			isCellRequestFinished = false;
			GoogleLocationRequest request = new GoogleLocationRequest(ccl, neighboringCellInfo, mcc);
			NetworkTask.execute(request, new IActionListener()
			{
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response)
				{
					GoogleLocationResponse resp = new GoogleLocationResponse(response);
					android.location.Location location = resp.getLocation();
					if (location != null) {
						TTXLogger.log("Got cdma location, lat:" + location.getLatitude() + " lon:" + location.getLongitude());
						location.setTime(System.currentTimeMillis());
				        
						GpsEncryptRequest req = new GpsEncryptRequest(location);
			            req.doInNative();
			            
						lastLocation[TYPE_CELL_ID] = location;
					}
					cellFinished();
				}
			});
		}
	}

	private void requestGsmLocation(GsmCellLocation gcl) {
		List<NeighboringCellInfo> neighboringCellInfo = this.telephonyManager.getNeighboringCellInfo();
		String networkOperator = this.telephonyManager.getNetworkOperator();
		int mcc = 0;
		int mnc = 0;
		try
		{
			// E.g. "310260" gives mcc 310 and mnc 260; all digits after the MCC are read, so a
			// two- or three-digit MNC is kept whole.
			if (networkOperator != null && networkOperator.length() >= 5) {
				mcc = Integer.valueOf(networkOperator.substring(0, 3));
				mnc = Integer.valueOf(networkOperator.substring(3));				
			}
		}
		catch (Exception e)
		{
			// Any parse failure, in either mcc or mnc, leaves both at 0: mnc keeps its initial 0
			// and mcc is reset here, which the check below treats as no operator.
			mcc = 0;
		}
		
		if (gcl == null && (neighboringCellInfo == null || neighboringCellInfo.size() == 0)) {
			cellFinished();
		}
		else if (mcc == 0 && mnc == 0) {
			cellFinished();
		}
		else
		{
			isCellRequestFinished = false;
			GoogleLocationRequest request = new GoogleLocationRequest(gcl, neighboringCellInfo, mcc, mnc);
			NetworkTask.execute(request, new IActionListener()
			{
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response)
				{
					GoogleLocationResponse resp = new GoogleLocationResponse(response);
					android.location.Location location = resp.getLocation();
					if (location != null) {
						TTXLogger.log("Got gsm location, lat:" + location.getLatitude() + " lon:" + location.getLongitude());
						location.setTime(System.currentTimeMillis());
						 
						GpsEncryptRequest req = new GpsEncryptRequest(location);
			            req.doInNative();

 						lastLocation[TYPE_CELL_ID] = location;
					}
					cellFinished();
				}
			});
		}
	}

	protected void requestLocationBaseOnCell() {
		// GSM and CDMA cells use different request builders; any other cell location, or null,
		// ends the cell lookup without a request.
		CellLocation cellLocation = this.telephonyManager.getCellLocation();
		if (cellLocation instanceof  GsmCellLocation) {
			requestGsmLocation((GsmCellLocation)cellLocation);
		}
		else if (cellLocation instanceof  CdmaCellLocation) {
			requestCdmaLocation((CdmaCellLocation)cellLocation);
		}
		else {
			cellFinished();
		}
	}
}
