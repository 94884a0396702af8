/*
 * Coupon data for the "CREDITCARD" type. It adds a caption string taken from the "caption" key,
 * null when absent.
 */
package com.fenvovel.ttx.data.feed.poi;

import java.util.Map;

public class CreditcardData extends Coupon.CommonCouponData {

	private String caption;
    protected CreditcardData(Map jsonMapper)
    {
        super(jsonMapper);
        caption=(String)jsonMapper.get("caption");
    }
    
    public String getCaption() {
    	return caption;
    }
}
