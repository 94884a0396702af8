/*
 * Wires the around-POI module: a startup command sets up the view and model, and two commands are
 * mapped to notification names so that sending one of those names fetches transit or CBD data. The
 * controller registrations run after the base class's own, so the module's commands are added on
 * top of the common ones.
 */
package com.zenvetix.ttx.module.poi.around;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.around.controller.GetAroundCbdCmd;
import com.zenvetix.ttx.module.poi.around.controller.GetTransitCmd;
import com.zenvetix.ttx.module.poi.around.controller.PoiAroundStartupCmd;

import org.puremvc.java.multicore.interfaces.ICommand;

public class PoiAroundFacade extends CommonFacade {

    public PoiAroundFacade(CommonMvcActivity activity, String key) {
        super(activity, key);
    }

    @Override
    public ICommand getStartupCommand() {
        return new PoiAroundStartupCmd(activity);
    }

    @Override
    protected void initializeControllerDelegate() {
        super.initializeControllerDelegate();

        registerCommand(PoiAroundNotificationNames.CMD_GET_TRANSIT, new GetTransitCmd(activity));
        registerCommand(PoiAroundNotificationNames.CMD_GET_CBD, new GetAroundCbdCmd(activity));
    }
}
