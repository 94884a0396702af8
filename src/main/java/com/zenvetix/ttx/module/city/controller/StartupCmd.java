/*
 * Builds the city screen when the facade starts. It sets the opening transition, registers
 * CityMediator and sends SHOW_CITY_MAIN so the mediator builds the list. A location lookup is
 * started only when CityManager holds no address yet.
 */
package com.zenvetix.ttx.module.city.controller;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.city.CityNotificationNames;
import com.zenvetix.ttx.module.city.view.CityMediator;
import com.zenvetix.ttx.module.common.CityManager;

import org.puremvc.java.multicore.interfaces.INotification;

public class StartupCmd extends CommonCmd {
	
	public StartupCmd(CommonMvcActivity activity) {
		super(activity);
	}
	
	@Override
	public void execute(INotification notification) {

		CommonMvcActivity activity = getActivity();
		
		// 切换动画效果  bottom to top
		activity.overridePendingTransition(R.anim.down_to_up, R.anim.hold);	
		
		// The mediator must be registered before SHOW_CITY_MAIN is sent, or no one would build the
		// view. It also creates the hot-city adapter that SHOW_GPS_CITY later updates.
		CityMediator cityMediator = new CityMediator(activity);
		getFacade().registerMediator(cityMediator);
		getFacade().sendNotification(CityNotificationNames.SHOW_CITY_MAIN ,activity);
		// With a stored address, the mediator shows that city straight away and no network request
		// is made.
		if(CityManager.getInstance().getGeoAddress() == null)
		   getFacade().sendNotification(CityNotificationNames.CMD_GET_GPS_CITY ,activity);
		
	}
}
