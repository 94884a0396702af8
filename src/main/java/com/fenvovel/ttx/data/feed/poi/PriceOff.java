/*
 * Holds one price-off entry, the current price and the original price. Each is read as a double
 * from a map through JsonUtil, with 0 passed as the fallback.
 */
package com.fenvovel.ttx.data.feed.poi;

import com.fenvovel.ttx.data.util.JsonUtil;

import java.util.Map;

public class PriceOff
{
    private double originalPrice;
    private double price;

    PriceOff(Map mapper)
    {
        this.price = JsonUtil.getDouble("price", mapper, 0d);
        this.originalPrice = JsonUtil.getDouble("originalPrice", mapper, 0);
    }

    public double getOriginalPrice()
    {
        return originalPrice;
    }

    public double getPrice()
    {
        return price;
    }
}
