/*
 * Startup command for the search screen: it creates a SearchMediator for the current activity,
 * registers it with the facade, then sends SHOW_SEARCH_MAIN with the activity as body.
 */
package com.zenvetix.ttx.module.poi.search.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.search.view.SearchMediator;

import org.puremvc.java.multicore.interfaces.INotification;

public class SearchStartupCmd extends CommonCmd {

    public SearchStartupCmd(CommonMvcActivity activity) {
	super(activity);
    }

    @Override
    public void execute(INotification notification) {
	CommonMvcActivity activity = getActivity();

	SearchMediator feedListMediator = new SearchMediator(activity);
	getFacade().registerMediator(feedListMediator);

	// Registration must come first, because PureMVC only delivers notifications to registered
	// mediators, and this one is what builds the view on SHOW_SEARCH_MAIN.
	getFacade().sendNotification("SHOW_SEARCH_MAIN", activity);

    }

}
