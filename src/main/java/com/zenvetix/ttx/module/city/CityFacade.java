/*
 * Creates the city module's facade. Its startup command builds the screen, and it registers one
 * extra command that fetches the city for the device's position.
 */
package com.zenvetix.ttx.module.city;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.city.controller.GPSCityStartupCmd;
import com.zenvetix.ttx.module.city.controller.StartupCmd;

import org.puremvc.java.multicore.interfaces.ICommand;

public class CityFacade extends CommonFacade {

	public CityFacade(CommonMvcActivity activity, String key) {
		super(activity, key);
	}

	@Override
	public ICommand getStartupCommand() {
		return new StartupCmd(activity);
	}
	
	/**
	 * The base registrations run first. After that, a CMD_GET_GPS_CITY notification, which
	 * StartupCmd sends, runs GPSCityStartupCmd.
	 */
	protected void initializeControllerDelegate() {
		super.initializeControllerDelegate();
		registerCommand(CityNotificationNames.CMD_GET_GPS_CITY, new GPSCityStartupCmd(activity));
	}
	
	
}
