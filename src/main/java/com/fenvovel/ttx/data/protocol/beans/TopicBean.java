/*
 * Holds everything a topic page shows: texts, photos, time window, status, join count and flags,
 * plus nested lists of attributes, brand POIs and reports. Every member is a plain field with a
 * getter and setter and no checks. Lists are stored and returned as the same references and stay
 * null until set, so callers must check them.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

/**
 * A topic users can join with their moments.
 */
public class TopicBean {
    private long id;
    private String title;
    private String specialTitle;
    private String description;
    private String coverPhoto;
    private List<String> photos;
    /** epoch milliseconds */
    private long startTime;
    /** epoch milliseconds */
    private long endTime;
    /** 0, 1 or 2 (2: ended) */
    private int status;
    /**
     * A plain count taken from the reply; it is not derived from any list in this bean.
     */
    private int totalJoinUser;
    /**
     * Set from the reply as it comes; nothing here compares startTime, endTime or status to decide
     * it.
     */
    private boolean canJoin;
    private boolean hotPoint;
    private String prize;
    /**
     * Name and value pairs to show, in the order of the reply.
     */
    private List<TopicAttributeBean> attributes;
    /**
     * POIs grouped by brand, with one TopicPoiBean per brand.
     */
    private List<TopicPoiBean> pois;
    /**
     * Report tables; each TopicReportBean holds labelled int values.
     */
    private List<TopicReportBean> reports;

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

    /**
     * A second title kept apart from title; nothing here chooses between the two.
     */
    public String getSpecialTitle() {
        return specialTitle;
    }

    public void setSpecialTitle(String specialTitle) {
        this.specialTitle = specialTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Only 2 has a stated meaning; callers compare against the raw int.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalJoinUser() {
        return totalJoinUser;
    }

    public void setTotalJoinUser(int totalJoinUser) {
        this.totalJoinUser = totalJoinUser;
    }

    public boolean isCanJoin() {
        return canJoin;
    }

    public void setCanJoin(boolean canJoin) {
        this.canJoin = canJoin;
    }

    public boolean isHotPoint() {
        return hotPoint;
    }

    public void setHotPoint(boolean hotPoint) {
        this.hotPoint = hotPoint;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public List<TopicAttributeBean> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<TopicAttributeBean> attributes) {
        this.attributes = attributes;
    }

    public List<TopicPoiBean> getPois() {
        return pois;
    }

    public void setPois(List<TopicPoiBean> pois) {
        this.pois = pois;
    }

    public List<TopicReportBean> getReports() {
        return reports;
    }

    public void setReports(List<TopicReportBean> reports) {
        this.reports = reports;
    }
}
