/*
 * Runs on CMD_GET_GPS_CITY. It takes the last known location and asks the server which city it
 * lies in. On status 200 it sends SHOW_GPS_CITY with the returned CityInfo, and on any other
 * status it sends SHOW_COMMON_NETWORK_ERROR. Both go through sendNotificationOnUiThread. Without a
 * location nothing is sent, so the hot list's first row keeps its loading state.
 */
package com.zenvetix.ttx.module.city.controller;

import android.location.Location;

import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.city.CityNotificationNames;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CurrentCityRequest;
import com.zenvetix.ttx.network.protocal.CurrentCityResponse;

import org.puremvc.java.multicore.interfaces.INotification;

public class GPSCityStartupCmd extends CommonCmd {
	
	/**
	 * Overwritten on every execute.
	 */
	Location location;

	public GPSCityStartupCmd(CommonMvcActivity activity) {
		super(activity);
	}
	
	@Override
	public void execute(INotification notification) {
		location = TTXLocationManager.getInstance().getLastLocation();
		if(location != null) {
			// Latitude comes before longitude in the request.
			CurrentCityRequest currentCityRequest = new CurrentCityRequest(location.getLatitude(),location.getLongitude());
			NetworkTask.execute(currentCityRequest , new IActionListener() {

				@Override
				public void actionFinished(HttpRequest request,
						HttpResponse response) {
					// Only a 200 response is parsed.
					if(response.getStatus() == 200) {
						CurrentCityResponse currentCityResponse = new CurrentCityResponse(response);
						sendNotificationOnUiThread(CityNotificationNames.SHOW_GPS_CITY ,
								currentCityResponse.getCityInfo());
					} else {
						sendNotificationOnUiThread("SHOW_COMMON_NETWORK_ERROR");
					}
				}
				
			});
		}
	}
}
