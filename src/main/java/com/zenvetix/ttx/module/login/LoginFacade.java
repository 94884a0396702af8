/*
 * Wires up the login module's commands. Controller setup keeps the inherited registrations and
 * adds LoginCmd under CMD_LOGIN, and a new StartupCmd is returned as the startup command; both
 * commands are built with the owning activity.
 */
package com.zenvetix.ttx.module.login;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.login.controller.LoginCmd;
import com.zenvetix.ttx.module.login.controller.StartupCmd;

import org.puremvc.java.multicore.interfaces.ICommand;

public class LoginFacade extends CommonFacade {

    public LoginFacade(CommonMvcActivity activity, String key) {
        super(activity, key);
    }

    @Override
    protected void initializeControllerDelegate() {
        // Must run first: without it, whatever the base facade registers would not be registered
        // for this module.
        super.initializeControllerDelegate();

        registerCommand(LoginNotificationNames.CMD_LOGIN, new LoginCmd(activity));
    }

    @Override
    public ICommand getStartupCommand() {
        return new StartupCmd(activity);
    }
}
