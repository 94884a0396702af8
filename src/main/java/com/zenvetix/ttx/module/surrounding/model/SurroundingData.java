/*
 * Holds one cached snapshot of a surrounding search: the returned POI and coupon list bean, the
 * coordinates it was made at, the menu state that picks its data type, and a timestamp.
 * SurroundingManager stores these as JSON and drops any snapshot that is three days old or more
 * when it reloads them.
 */
package com.zenvetix.ttx.module.surrounding.model;

import com.fenvovel.ttx.data.protocol.beans.PoiListBean;

public class SurroundingData
{

    private PoiListBean listBean;

    private double lastKnownLat;

    private double lastKnownLon;

    private SurroundingPopMenuData surroundingMenuData;

    /**
     * Milliseconds, compared against System.currentTimeMillis() by SurroundingManager when it
     * reloads the snapshot.
     */
    private long time;

    public SurroundingPopMenuData getSurroundingMenuData()
    {
        return surroundingMenuData;
    }

    public void setSurroundingMenuData(
            SurroundingPopMenuData surroundingMenuData)
    {
        this.surroundingMenuData = surroundingMenuData;
    }

    public double getLastKnownLat()
    {
        return lastKnownLat;
    }

    public void setLastKnownLat(double lastKnownLat)
    {
        this.lastKnownLat = lastKnownLat;
    }

    public double getLastKnownLon()
    {
        return lastKnownLon;
    }

    public void setLastKnownLon(double lastKnownLon)
    {
        this.lastKnownLon = lastKnownLon;
    }

    public PoiListBean getListBean()
    {
        return listBean;
    }

    public void setListBean(PoiListBean listBean)
    {
        this.listBean = listBean;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }
}
