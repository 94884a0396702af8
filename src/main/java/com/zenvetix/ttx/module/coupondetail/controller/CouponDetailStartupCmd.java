/*
 * Starts the coupon detail screen: it reads two boolean flags from the launching intent, registers
 * the view mediator and a proxy carrying those flags with the facade, and then sends
 * SHOW_COUPON_DETAIL, which the mediator answers by building the screen.
 */
package com.zenvetix.ttx.module.coupondetail.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.coupondetail.model.CouponDetailProxy;
import com.zenvetix.ttx.module.coupondetail.view.CouponDetailMediator;

import org.puremvc.java.multicore.interfaces.INotification;

public class CouponDetailStartupCmd extends CommonCmd {

    public CouponDetailStartupCmd(CommonMvcActivity activity) {
        super(activity);
      
    }

    /*
     * start to show the coupon detail
     */
    @Override
    public void execute(INotification notification) {
        boolean isFromPoiDetail = activity.getIntent()
                .getBooleanExtra("isFromPoiDetail", false);
        CouponDetailMediator alarmMediator = new CouponDetailMediator(activity);
        getFacade().registerMediator(alarmMediator);
        CouponDetailProxy proxy = new CouponDetailProxy(activity);
        proxy.setFromPoiDetail(isFromPoiDetail);
        boolean isFromBarcode = activity.getIntent()
                .getBooleanExtra("isFromBarcode", false);
        proxy.setFromBarcode(isFromBarcode);
        // The proxy must be registered before the notification goes out, because the mediator's
        // handler retrieves it by name and reads both flags.
        getFacade().registerProxy(proxy);
        sendNotification("SHOW_COUPON_DETAIL");
    }
}
