/*
 * Hosts the city selection screen and routes its events through the CityFacade named by
 * getFacadeName. The static CityMediator.cityType tells it which page is showing. Back from the
 * all-city page returns to the hot-city page. Back from the hot-city page leaves when CityManager
 * already holds a city, and otherwise only on a second press within five seconds.
 */
package com.zenvetix.ttx.module.city;

import android.location.Location;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.city.view.CityMediator;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.util.ViewUtil;

import java.util.Observable;
import java.util.Observer;

public class CityActivity extends CommonMvcActivity {
	
	/**
	 * Casts each update's data to a Location and passes it on as the body of a SHOW_GPS_CITY
	 * notification.
	 */
	private Observer locationObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			Location location = (Location) data;
			getFacadeInstance().sendNotification(
					CityNotificationNames.SHOW_GPS_CITY, location);
		}

	};

	@Override
	protected String getFacadeName() {
		return ActivityNames.CITY;
	}
	
	@Override
	protected Class getFacadeClass() {
		return CityFacade.class;
	}


	@Override
	public void onBackPressed() {
		// cityType is static and set by CityMediator, so it still holds the last page when a new
		// instance of this activity is created.
		if(CityMediator.HOT_CITY.equals(CityMediator.cityType)) {
			backPressedConfirm();
		} else {
			// CityMediator handles this by switching the list back to the hot cities.
			getFacadeInstance().sendNotification(CityNotificationNames.BACK_TO_CITY_MAIN);
		}
	}
	
	/**
	 * Leaves at once when both the code and the name are non-blank. Otherwise the first press
	 * shows a toast and records the time. For example, presses at 0 ms and 3000 ms exit, while a
	 * press at 6000 ms only shows the toast again and restarts the window.
	 */
	protected void backPressedConfirm() {
		String cityCode = CityManager.getInstance().getCityCode();
		String cityName = CityManager.getInstance().getCityName();
		if (cityCode != null && cityCode.trim().length() != 0
				&& cityName != null && cityName.trim().length() != 0) {
			super.onBackPressed();
		} else {
			long time = System.currentTimeMillis();
			// A null exitConfirmTimestamp means no warning has been shown yet.
			if (exitConfirmTimestamp == null
					|| time - exitConfirmTimestamp >= 5000L) {
				exitConfirmTimestamp = time;
				ViewUtil.showToastMessage(this, R.string.please_select_a_city);
			} else {
				super.onBackPressed();
			}
		}
	}
	protected void onResume() {

		super.onResume();

	};

}
