/*
 * Binds the category search screen to its PureMVC core: the common facade is built with the
 * activity and a key, and it runs SearchCategroyStartupCmd, given the activity, as its startup
 * command.
 */
package com.zenvetix.ttx.module.poi.search.categroy;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.search.categroy.controller.SearchCategroyStartupCmd;

import org.puremvc.java.multicore.interfaces.ICommand;

public class SearchCategroyFacade extends CommonFacade {

	public SearchCategroyFacade(final CommonMvcActivity activity, final String key) {
		super(activity, key);
	}

	@Override
	public ICommand getStartupCommand() {
		return new SearchCategroyStartupCmd(activity);
	}

	@Override
	protected void initializeControllerDelegate() {
		super.initializeControllerDelegate();
	}

}
