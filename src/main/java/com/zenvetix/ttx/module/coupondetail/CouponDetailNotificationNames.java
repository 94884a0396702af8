package com.zenvetix.ttx.module.coupondetail;

import com.zenvetix.ttx.module.CommonNotificationNames;

/**
 * Notification names of coupon detail
 */

public interface CouponDetailNotificationNames extends CommonNotificationNames {

	/** show coupon detail */
	public String SHOW_COUPON_DETAIL = "SHOW_COUPON_DETAIL";

}
