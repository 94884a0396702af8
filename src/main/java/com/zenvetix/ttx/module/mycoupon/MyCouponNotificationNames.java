/*
 * Names the two notifications that build the coupon screen and refresh its lists.
 */
package com.zenvetix.ttx.module.mycoupon;

import com.zenvetix.ttx.module.CommonNotificationNames;

public interface MyCouponNotificationNames extends CommonNotificationNames {

    String SHOW_CURRENT_COUPON = "SHOW_CURRENT_COUPON";

    String UPDATE_CURRENT_COUPON = "UPDATE_CURRENT_COUPON";

}
