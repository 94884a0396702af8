/*
 * Describes one hotspot: its id, title, city, cover photo, three status flags and the
 * HotspotPoiBean entries it lists. The flags are independent booleans, so a hotspot can be active,
 * hot and new at once, or none of these. Every field is set and read through a plain accessor pair
 * with no checks.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

/**
 * A curated list of POIs (hotspot).
 */
public class HotspotBean {
    private long id;
    private String title;
    private String city;
    private String coverPhoto;
    private boolean active;
    private boolean hot;
    /** JSON key "new" (isNew/setNew) */
    private boolean isNew;
    /**
     * Entries are HotspotPoiBean summaries, not full PoiBean objects.
     */
    private List<HotspotPoiBean> pois;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Returns the list itself; null until set, so check before iterating.
     */
    public List<HotspotPoiBean> getPois() {
        return pois;
    }

    public void setPois(List<HotspotPoiBean> pois) {
        this.pois = pois;
    }
}
