/*
 * Startup step for the coupon screen: creates the mediator for the current activity, registers it
 * with the facade, then sends the notification that makes it build the layout and both lists.
 */
package com.zenvetix.ttx.module.mycoupon.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.mycoupon.MyCouponNotificationNames;
import com.zenvetix.ttx.module.mycoupon.view.MyCouponMediator;

import org.puremvc.java.multicore.interfaces.INotification;

public class MyCouponStartupCmd extends CommonCmd {

    public MyCouponStartupCmd(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(INotification notification) {
        CommonMvcActivity activity = getActivity();
        MyCouponMediator mediator = new MyCouponMediator(activity);
        getFacade().registerMediator(mediator);
        // Sent only after registration, so the new mediator is already listening when the
        // notification arrives.
        getFacade().sendNotification(MyCouponNotificationNames.SHOW_CURRENT_COUPON);
    }

}
