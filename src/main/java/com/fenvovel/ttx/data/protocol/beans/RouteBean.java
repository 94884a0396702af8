/*
 * Holds the stops of one direction of a transit line as a list, kept in its given order and null
 * until set.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

/**
 * One direction of a transit line.
 */
public class RouteBean {
    private List<StopBean> stops;

    public List<StopBean> getStops() {
        return stops;
    }

    public void setStops(List<StopBean> stops) {
        this.stops = stops;
    }
}
