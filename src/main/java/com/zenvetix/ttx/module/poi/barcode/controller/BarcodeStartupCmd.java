/*
 * Startup command for the barcode facade. It registers the screen's mediator, then sends
 * SHOW_BARCODE_MAIN with the activity as the body.
 */
package com.zenvetix.ttx.module.poi.barcode.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.barcode.BarcodeNotificationNames;
import com.zenvetix.ttx.module.poi.barcode.view.BarcodeMediator;

import org.puremvc.java.multicore.interfaces.INotification;

public class BarcodeStartupCmd extends CommonCmd
{
    
    public BarcodeStartupCmd(CommonMvcActivity activity)
    {
        super(activity);
    }
    
    @Override
    public void execute(INotification notification)
    {
        CommonMvcActivity activity = getActivity();
        // Registration comes before the notification, so a mediator listening for
        // SHOW_BARCODE_MAIN is already in place when it is sent.
        getFacade().registerMediator(new BarcodeMediator(activity));
        getFacade().sendNotification(BarcodeNotificationNames.SHOW_BARCODE_MAIN, activity);
    }
    
}
