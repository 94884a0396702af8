/*
 * Refreshes the device location and then chains into the hot POI search. It shows loading and asks
 * the location manager to refresh. In the callback, a null last location sends SHOW_NO_GPS_ERROR.
 * Otherwise it takes the current menu data from the registered SurroundingMediator and sends
 * CMD_GET_POI_COUPON with it as the body, which runs GetHotPoiCmd.
 */
package com.zenvetix.ttx.module.surrounding.controller;

import com.zenvetix.ttx.location.ILocationCallback;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.surrounding.SurroundingNotificationNames;
import com.zenvetix.ttx.module.surrounding.model.SurroundingPopMenuData;
import com.zenvetix.ttx.module.surrounding.view.SurroundingMediator;

import org.puremvc.java.multicore.interfaces.IMediator;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.facade.Facade;

public class GetGpsCmd extends CommonCmd {

    public GetGpsCmd(CommonMvcActivity activity) {
        super(activity);
    }

    public void execute(INotification notification) {
        // Loading is sent through the UI-thread helper before the refresh starts, while the
        // callback below uses plain sendNotification.
        sendNotificationOnUiThread(SurroundingNotificationNames.SHOW_LOADING);
        TTXLocationManager.getInstance().refreshLocation(new ILocationCallback() {
            public void updateLocation() {
                if (TTXLocationManager.getInstance().getLastLocation() == null) {
                    sendNotification(SurroundingNotificationNames.SHOW_NO_GPS_ERROR);
                } else {
                    Facade mvcFacade = getFacade();
                    if (null != mvcFacade) {
                        // The lookup uses this literal name. If the facade is null or the result
                        // is not a SurroundingMediator, no notification is sent at all.
                        IMediator mediator = mvcFacade
                                .retrieveMediator("SurroundingMediator");
                        if (mediator instanceof SurroundingMediator) {
                            SurroundingMediator surroundingMediator = (SurroundingMediator) mediator;
                            SurroundingPopMenuData menuData = surroundingMediator
                                    .getMenuData();
                            sendNotification(
                                    SurroundingNotificationNames.CMD_GET_POI_COUPON,
                                    menuData);
                        }
                    }
                }
            }
        });
    }
}
