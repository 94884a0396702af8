/*
 * Coupon data for the "PRICEOFF" type. Besides the shared fields, it turns each map in the
 * "priceOff" array into a PriceOff and keeps them in array order.
 */
package com.fenvovel.ttx.data.feed.poi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PriceOffData extends Coupon.CommonCouponData
{
    /**
     * Starts empty, so the getter returns an empty list rather than null when the key is absent.
     * The getter hands out this live list.
     */
    private List<PriceOff> priceOffList=new ArrayList<PriceOff>();

    public List<PriceOff> getPriceOffList()
    {
        return priceOffList;
    }

    PriceOffData(Map jsonMapper)
    {
        super(jsonMapper);

        if (jsonMapper.containsKey("priceOff"))
        {
            List<Map> priceOffJsonMappers = (List<Map>)jsonMapper.get("priceOff");
            // A null value under the key throws NullPointerException in the loop below.
            for (Map objMapper : priceOffJsonMappers)
            {
                priceOffList.add(new PriceOff(objMapper));
            }
        }
    }

}
