/*
 * Builds the screen's SurroundingMediator for the activity, registers it with the facade, and then
 * sends SHOW_MAIN.
 */
package com.zenvetix.ttx.module.surrounding.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.surrounding.SurroundingNotificationNames;
import com.zenvetix.ttx.module.surrounding.view.SurroundingMediator;

import org.puremvc.java.multicore.interfaces.INotification;

public class StartupCmd extends CommonCmd {

    public StartupCmd(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(INotification notification) {
        SurroundingMediator mediator = new SurroundingMediator(activity);
        // Registration comes before SHOW_MAIN so that the registered mediator can receive it.
        // GetGpsCmd's mediator lookup also depends on this registration.
        getFacade().registerMediator(mediator);
        sendNotification(SurroundingNotificationNames.SHOW_MAIN);
    }
}
