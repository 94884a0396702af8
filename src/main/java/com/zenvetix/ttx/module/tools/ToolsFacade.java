/*
 * Facade for the tools screen: it gives StartupCmd as the startup command and adds two commands,
 * opening settings and collecting needs, on top of the common controller setup. Each command gets
 * the owning activity.
 */
package com.zenvetix.ttx.module.tools;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.tools.controller.CollectNeedCmd;
import com.zenvetix.ttx.module.tools.controller.SettingCmd;
import com.zenvetix.ttx.module.tools.controller.StartupCmd;

import org.puremvc.java.multicore.interfaces.ICommand;

public class ToolsFacade extends CommonFacade {
    public ToolsFacade(CommonMvcActivity activity, String multitonKey) {
        super(activity, multitonKey);
    }

    @Override
    public ICommand getStartupCommand() {
        return new StartupCmd(activity);
    }

    @Override
    protected void initializeControllerDelegate() {
        // The common commands are registered first, then the two tools commands are added to them.
        super.initializeControllerDelegate();

        registerCommand(ToolsNotificationNames.CMD_GO_SETTING, new SettingCmd(activity));
        registerCommand(ToolsNotificationNames.CMD_GO_COLLECT_NEED, new CollectNeedCmd(activity));
    }
}
