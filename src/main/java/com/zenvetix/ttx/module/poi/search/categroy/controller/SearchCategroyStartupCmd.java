/*
 * Startup command for the category search core: it registers a new SearchCategroyMediator for the
 * activity, then sends SHOW_SEARCH_CATEGROY_MAIN, which that mediator handles by inflating the
 * layout and building the list.
 */
package com.zenvetix.ttx.module.poi.search.categroy.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.search.categroy.SearchCategroyNotificationNames;
import com.zenvetix.ttx.module.poi.search.categroy.view.SearchCategroyMediator;

import org.puremvc.java.multicore.interfaces.INotification;

public class SearchCategroyStartupCmd extends CommonCmd {

	public SearchCategroyStartupCmd(final CommonMvcActivity activity) {
		super(activity);
	}

	@Override
	public void execute(final INotification notification) {
		final CommonMvcActivity activity = getActivity();

		final SearchCategroyMediator feedListMediator = new SearchCategroyMediator(
				activity);
		// Registration has to come first; otherwise no mediator would be listening when the show
		// notification goes out, and the screen would stay empty.
		getFacade().registerMediator(feedListMediator);

		getFacade().sendNotification(
				SearchCategroyNotificationNames.SHOW_SEARCH_CATEGROY_MAIN);
	}

}
