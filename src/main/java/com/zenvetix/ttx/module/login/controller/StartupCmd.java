/*
 * Registers the login mediator and then asks it to draw the login screen. The mediator must be
 * registered before the notification is sent, so that it receives SHOW_LOGIN.
 */
package com.zenvetix.ttx.module.login.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.login.view.LoginMediator;

import org.puremvc.java.multicore.interfaces.INotification;

public class StartupCmd extends CommonCmd {

    public StartupCmd(final CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(final INotification notification) {
        CommonMvcActivity activity = getActivity();
        LoginMediator loginMediator = new LoginMediator(activity);
        getFacade().registerMediator(loginMediator);
        getFacade().sendNotification("SHOW_LOGIN", activity);
    }

}
