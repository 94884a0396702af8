/*
 * Reads one spending tier, the amount to reach and the amount taken off, as doubles from a map
 * through JsonUtil. Each read passes 0 as the fallback value.
 */
package com.fenvovel.ttx.data.feed.poi;

import com.fenvovel.ttx.data.util.JsonUtil;

import java.util.Map;

public class ArrivedLevel
{
    private double arrivedPrice;
    private double reducedPrice;

    public ArrivedLevel(Map mapper)
    {
        arrivedPrice = JsonUtil.getDouble("arrivedPrice", mapper, 0);
        reducedPrice = JsonUtil.getDouble("reducedPrice", mapper, 0);
    }

    public double getArrivedPrice()
    {
        return arrivedPrice;
    }

    public double getReducedPrice()
    {
        return reducedPrice;
    }
}
