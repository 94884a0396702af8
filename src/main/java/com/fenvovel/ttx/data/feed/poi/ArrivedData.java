/*
 * Adds to the shared coupon fields a list of ArrivedLevel tiers, built in order from the maps in
 * the "arrivedLevel" array of the dynamic-property map. When the key is absent the list stays
 * empty rather than null, and the getter returns the live list.
 */
package com.fenvovel.ttx.data.feed.poi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArrivedData extends Coupon.CommonCouponData
{
    private List<ArrivedLevel> arriveInfoList=new ArrayList<ArrivedLevel>();

    ArrivedData(Map jsonMapper)
    {
        super(jsonMapper);

        if (jsonMapper.containsKey("arrivedLevel"))
        {
            // Each element must be a Map. A null value under the key throws NullPointerException
            // here.
            for (Map subMapper : (List<Map>)jsonMapper.get("arrivedLevel"))
            {
                arriveInfoList.add(new ArrivedLevel(subMapper));
            }
        }

    }

    public List<ArrivedLevel> getArrivedLevels()
    {
        return arriveInfoList;
    }
}
