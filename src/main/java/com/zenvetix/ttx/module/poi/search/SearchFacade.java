/*
 * Sets up the search screen's facade, whose startup command is a SearchStartupCmd built with the
 * owning activity; controller setup is left to CommonFacade.
 */
package com.zenvetix.ttx.module.poi.search;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.search.controller.SearchStartupCmd;

import org.puremvc.java.multicore.interfaces.ICommand;

public class SearchFacade extends CommonFacade {
    public SearchFacade(CommonMvcActivity activity, String facadeKey) {
        super(activity, facadeKey);
    }

    @Override
    public ICommand getStartupCommand() {
        return new SearchStartupCmd(activity);
    }

    @Override
    protected void initializeControllerDelegate() {
        super.initializeControllerDelegate();
    }
}
