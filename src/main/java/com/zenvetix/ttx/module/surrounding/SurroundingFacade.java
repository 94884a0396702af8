/*
 * Wires the nearby screen's commands into PureMVC. Three CMD_ notification names are mapped to the
 * GPS refresh, load-more and hot POI search commands, and each command receives the same activity.
 * The startup command builds and registers the screen's mediator when the facade starts.
 */
package com.zenvetix.ttx.module.surrounding;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.surrounding.controller.GetGpsCmd;
import com.zenvetix.ttx.module.surrounding.controller.GetHotPoiCmd;
import com.zenvetix.ttx.module.surrounding.controller.LoadMoreCmd;
import com.zenvetix.ttx.module.surrounding.controller.StartupCmd;

import org.puremvc.java.multicore.interfaces.ICommand;

public class SurroundingFacade extends CommonFacade {

    public SurroundingFacade(CommonMvcActivity activity, String KEY) {
        super(activity, KEY);
    }

    @Override
    protected void initializeControllerDelegate() {
        // The base registrations run first and the three surrounding commands are added on top of
        // them.
        super.initializeControllerDelegate();
        registerCommand(SurroundingNotificationNames.CMD_GET_GPS, new GetGpsCmd(activity)); 
        registerCommand(SurroundingNotificationNames.CMD_LOAD_MORE, new LoadMoreCmd(activity));
        registerCommand(SurroundingNotificationNames.CMD_GET_POI_COUPON, new GetHotPoiCmd(activity));     
    }
    
    @Override
    public ICommand getStartupCommand() {
        return new StartupCmd(activity);
    }
}
