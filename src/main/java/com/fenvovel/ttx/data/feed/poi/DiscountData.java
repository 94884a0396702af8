/*
 * Coupon data for the "DISCOUNT" type. It adds rate and type, kept as the raw strings from the
 * "rate" and "type" keys. This type field is separate from the bean's coupon type that chose this
 * class.
 */
package com.fenvovel.ttx.data.feed.poi;

import java.util.Map;

public class DiscountData extends Coupon.CommonCouponData
{
    private String rate;
    private String type;

    DiscountData(Map jsonMapper)
    {
        super(jsonMapper);

        rate = (String)jsonMapper.get("rate");
        type = (String)jsonMapper.get("type");
    }

    public String getRate()
    {
        return rate;
    }

    public String getType()
    {
        return type;
    }
}
