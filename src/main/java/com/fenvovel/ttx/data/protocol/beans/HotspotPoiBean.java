/*
 * Holds the summary of one POI inside a hotspot: id, name, photo, description and two counters. It
 * is a separate, smaller type than PoiBean, so values do not carry over between the two.
 */
package com.fenvovel.ttx.data.protocol.beans;

/**
 * A POI as listed in a hotspot.
 */
public class HotspotPoiBean {
    private long id;
    private String name;
    private String photo;
    private String description;
    /**
     * int counters, unlike the long counters of PoiBean; a value above 2147483647 will not fit.
     */
    private int favCount;
    private int hitCount;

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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFavCount() {
        return favCount;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public int getHitCount() {
        return hitCount;
    }

    public void setHitCount(int hitCount) {
        this.hitCount = hitCount;
    }
}
