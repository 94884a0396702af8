/*
 * Coupon data for the "BRAND" type; it adds nothing to the shared clause, highlight and photo
 * fields.
 */
package com.fenvovel.ttx.data.feed.poi;

import java.util.Map;

public class BrandData extends Coupon.CommonCouponData
{
    protected BrandData(Map jsonMapper)
    {
        super(jsonMapper);
    }
}
