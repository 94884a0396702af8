/*
 * Holds one transit line's state: a name, a type code, a current stop id in cur, a distance, and
 * two routes. findCurrentStop resolves cur against the stops of both routes, and isMetro
 * classifies the line from its type string.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.Iterator;

public class TransitBean {
    private String name;
    private String type;
    private long cur;
    private long distance;
    private RouteBean upRoute;
    private RouteBean downRoute;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCur() {
        return cur;
    }

    public void setCur(long cur) {
        this.cur = cur;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public RouteBean getUpRoute() {
        return upRoute;
    }

    public void setUpRoute(RouteBean upRoute) {
        this.upRoute = upRoute;
    }

    public RouteBean getDownRoute() {
        return downRoute;
    }

    public void setDownRoute(RouteBean downRoute) {
        this.downRoute = downRoute;
    }

    // Looks for the stop whose id equals cur, first on the up route, then on the down route.
    public StopBean findCurrentStop() {
        // The up route wins when both routes hold the id; upRoute must be set, and downRoute is
        // read only after the up route has no match.
        Iterator<StopBean> iterator = this.upRoute.getStops().iterator();
        StopBean stop;
        while (true) {
            if (!iterator.hasNext()) {
                iterator = this.downRoute.getStops().iterator();
                do {
                    if (!iterator.hasNext()) {
                        // Null means cur matched no stop on either route, e.g. cur 0 when no stop
                        // has id 0.
                        return null;
                    }
                    stop = iterator.next();
                } while (this.cur != stop.getId());
                return stop;
            }
            stop = iterator.next();
            if (this.cur == stop.getId()) {
                return stop;
            }
        }
    }

    /**
     * Exact string match only: a null type gives false, and " 8" or "08" does not count.
     */
    public boolean isMetro() {
        return ("8".equals(this.type)) || ("16".equals(this.type));
    }
}
