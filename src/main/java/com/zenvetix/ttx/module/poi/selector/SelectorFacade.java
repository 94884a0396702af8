/*
 * PureMVC facade for the POI selector. It supplies SelectorStartupCmd as the startup command.
 * After the superclass's controller setup, it maps the four selector command names to their
 * command objects, each built with this facade's activity.
 */
package com.zenvetix.ttx.module.poi.selector;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.selector.controller.RefreshGpsCmd;
import com.zenvetix.ttx.module.poi.selector.controller.RequestPoiByKeywordCmd;
import com.zenvetix.ttx.module.poi.selector.controller.RequestPoiCmd;
import com.zenvetix.ttx.module.poi.selector.controller.ReturnSelectCmd;
import com.zenvetix.ttx.module.poi.selector.controller.SelectorStartupCmd;

import org.puremvc.java.multicore.interfaces.ICommand;

public class SelectorFacade extends CommonFacade {

	/** create facade */
	public SelectorFacade(CommonMvcActivity activity, String key) {
		super(activity, key);
	}

	/** get startup command */
	@Override
	public ICommand getStartupCommand() {
		return new SelectorStartupCmd(activity);
	}

	/** register controllers */
	@Override
	protected void initializeControllerDelegate() {
		// The superclass setup runs before the selector commands are registered.
		super.initializeControllerDelegate();

		registerCommand(SelectorNotificationNames.CMD_REQUEST_POI,
				new RequestPoiCmd(activity));
		registerCommand(SelectorNotificationNames.CMD_REQUEST_POI_BY_KEYWORD,
				new RequestPoiByKeywordCmd(activity));
		registerCommand(SelectorNotificationNames.CMD_REFRESH_GPS,
				new RefreshGpsCmd(activity));
		registerCommand(SelectorNotificationNames.CMD_RETURN_SELECT,
				new ReturnSelectCmd(activity));
	}
}
