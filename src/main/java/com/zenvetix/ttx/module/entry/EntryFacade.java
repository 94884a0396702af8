/*
 * Binds the entry screen to its startup command, creating a StartupCmd for the activity passed at
 * construction.
 */
package com.zenvetix.ttx.module.entry;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.entry.controller.StartupCmd;

import org.puremvc.java.multicore.interfaces.ICommand;

public class EntryFacade extends CommonFacade {

    public EntryFacade(CommonMvcActivity activity, String key) {
        super(activity, key);
    }

    @Override
    public ICommand getStartupCommand() {
        return new StartupCmd(activity);
    }

}
