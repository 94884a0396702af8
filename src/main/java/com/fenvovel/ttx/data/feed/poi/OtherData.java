/*
 * Coupon data for the "OTHER" type, with only the shared clause, highlight and photo fields.
 */
package com.fenvovel.ttx.data.feed.poi;

import java.util.Map;

public class OtherData extends Coupon.CommonCouponData
{
    OtherData(Map jsonMapper)
    {
        super(jsonMapper);
    }
}
