/*
 * Groups the POIs of one brand under that brand's name for a topic page; the list is stored and
 * returned as the same reference.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

/**
 * The POIs of one brand taking part in a topic.
 */
public class TopicPoiBean {
    private String brandName;
    private List<PoiBean> pois;

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public List<PoiBean> getPois() {
        return pois;
    }

    public void setPois(List<PoiBean> pois) {
        this.pois = pois;
    }
}
