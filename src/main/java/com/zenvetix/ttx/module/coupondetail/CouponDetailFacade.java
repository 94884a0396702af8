/*
 * Builds the coupon detail facade on the shared base facade and supplies CouponDetailStartupCmd,
 * created with the hosting activity, as the command run at startup.
 */
package com.zenvetix.ttx.module.coupondetail;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.coupondetail.controller.CouponDetailStartupCmd;

import org.puremvc.java.multicore.interfaces.ICommand;

/**
 * Coupon detail facade
 */

public class CouponDetailFacade extends CommonFacade {

	/**
	 * Constructor
	 */
	public CouponDetailFacade(CommonMvcActivity activity, String facadeName) {
		super(activity, facadeName);
	}

	@Override
	protected void initializeControllerDelegate() {
		super.initializeControllerDelegate();
	}

	@Override
	public ICommand getStartupCommand() {
		// A new command instance is created on each call.
		return new CouponDetailStartupCmd(activity);
	}

}
