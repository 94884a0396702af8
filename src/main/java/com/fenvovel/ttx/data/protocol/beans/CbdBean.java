/*
 * Holds one business district returned for a location: its id, its name and how far it is from
 * that location.
 */
package com.fenvovel.ttx.data.protocol.beans;

/**
 * A business district near a location.
 */
public class CbdBean {
    private long id;
    private String name;
    /** distance from the asked location, in meters */
    private long distance;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDistance() {
        return distance;
    }

    /**
     * Stored as whole meters with no unit conversion here, so 1.5 km must arrive as 1500.
     */
    public void setDistance(long distance) {
        this.distance = distance;
    }
}
