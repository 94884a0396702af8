/*
 * Connects the coupon screen's activity to its startup command: the facade is built with the
 * activity and a name, and returns a startup command created from that same activity.
 */
package com.zenvetix.ttx.module.mycoupon;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.mycoupon.controller.MyCouponStartupCmd;

import org.puremvc.java.multicore.interfaces.ICommand;

public class MyCouponFacade extends CommonFacade {

    public MyCouponFacade(CommonMvcActivity activity, String facadeName) {
        super(activity, facadeName);
    }

    @Override
    public ICommand getStartupCommand() {
        return new MyCouponStartupCmd(activity);
    }

}
