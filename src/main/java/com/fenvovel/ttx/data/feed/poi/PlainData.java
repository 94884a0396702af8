/*
 * Coupon data for the "PLAIN" type, with only the shared clause, highlight and photo fields.
 */
package com.fenvovel.ttx.data.feed.poi;

import java.util.Map;

public class PlainData extends Coupon.CommonCouponData
{
    PlainData(Map jsonMapper)
    {
        super(jsonMapper);
    }
}
