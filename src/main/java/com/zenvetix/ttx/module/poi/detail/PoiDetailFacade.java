/*
 * Sets up the PoiDetailActivity's MVC core: PoiDetailStartupCmd is its startup command, and four
 * navigation and favorite commands are registered, each under its notification name. A
 * notification with one of those names runs the matching command built around the same activity.
 */
package com.zenvetix.ttx.module.poi.detail;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.detail.controller.AddFavoriteCmd;
import com.zenvetix.ttx.module.poi.detail.controller.GotoMapCmd;
import com.zenvetix.ttx.module.poi.detail.controller.GotoPhoneCallCmd;
import com.zenvetix.ttx.module.poi.detail.controller.GotoRatingCmd;
import com.zenvetix.ttx.module.poi.detail.controller.PoiDetailStartupCmd;

import org.puremvc.java.multicore.interfaces.ICommand;

public class PoiDetailFacade extends CommonFacade {

	public PoiDetailFacade(CommonMvcActivity atv, String key) {
		super(atv, key);
	}

	@Override
	public ICommand getStartupCommand() {
		return new PoiDetailStartupCmd(activity);
	}
	
	@Override
	protected void initializeControllerDelegate() {
		// The superclass registers its commands first; the detail commands are then added on top
		// of them.
		super.initializeControllerDelegate();
		registerCommand(PoiDetailNotificationNames.CMD_DETAIL_GOTO_PHONE_CALL, new GotoPhoneCallCmd(activity));
		registerCommand(PoiDetailNotificationNames.CMD_DETAIL_GOTO_MAP, new GotoMapCmd(activity));
		registerCommand(PoiDetailNotificationNames.CMD_DETAIL_ADD_FAVORITE, new AddFavoriteCmd(activity));
		registerCommand(PoiDetailNotificationNames.CMD_DETAIL_GOTO_POI_RATING, new GotoRatingCmd(activity));
	}
}
