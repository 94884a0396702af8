/*
 * Coupon data for the "CASH" type. It adds a single price, read as a double from the "price" key
 * with 0 passed as the fallback.
 */
package com.fenvovel.ttx.data.feed.poi;

import com.fenvovel.ttx.data.util.JsonUtil;

import java.util.Map;

public class CashData extends Coupon.CommonCouponData
{
    private double price;

    CashData(Map jsonMapper)
    {
        super(jsonMapper);

        price = JsonUtil.getDouble("price", jsonMapper, 0);
    }

    public double getPrice()
    {
        return price;
    }
}
