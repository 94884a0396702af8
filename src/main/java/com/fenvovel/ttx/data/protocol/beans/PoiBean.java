/*
 * Models one place as the server sends it: two ids, descriptive text, categories, address and
 * contact data, coordinates and distance, rating and counters, the current user's like flag and a
 * loose map of extra values. Each field sits behind a plain getter and setter with no checks. id
 * and tnPoiId are separate identifiers, so code keying favorites must use tnPoiId, not id.
 * getCanComment uses the get prefix for a boolean, unlike isLiked.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;
import java.util.Map;

/**
 * A place (POI) as the server sends it.
 */
public class PoiBean {
    private long id;
    /** id of the POI in the map data; favorites are kept by it */
    private long tnPoiId;
    private String name;
    private String photo;
    /** latest photo posted at this POI */
    private String feedPhoto;
    /**
     * category is one string while categoryId is a list; the two are stored independently.
     */
    private String category;
    /** category ids; the callers test them with contains(Integer) */
    private List<Integer> categoryId;
    private String city;
    private String address;
    private String phone;
    private String businessHour;
    private String businessHour24;
    private double lat;
    private double lon;
    /** distance from the asked location, in meters */
    private long distance;
    /**
     * Stored as sent; no range is enforced here.
     */
    private double rating;
    private String label;
    private boolean canComment;
    private long commentCount;
    private long likeCount;
    private long forwardCount;
    private long feedCount;
    /** the current user likes (has as favorite) this POI */
    private boolean liked;
    /**
     * Loose extra values, e.g. icon, bgcolor, options, brief_label, special_label, detail_label,
     * introduce, search_label, busLine, couponList. getExtra returns it as a raw Map, since some
     * callers read it with other value types.
     */
    private Map<String, Object> extra;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTnPoiId() {
        return tnPoiId;
    }

    public void setTnPoiId(long tnPoiId) {
        this.tnPoiId = tnPoiId;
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

    public String getFeedPhoto() {
        return feedPhoto;
    }

    public void setFeedPhoto(String feedPhoto) {
        this.feedPhoto = feedPhoto;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * The list holds Integer, so contains must get an Integer; contains(5L) passes a Long and
     * always returns false.
     */
    public List<Integer> getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(List<Integer> categoryId) {
        this.categoryId = categoryId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBusinessHour() {
        return businessHour;
    }

    public void setBusinessHour(String businessHour) {
        this.businessHour = businessHour;
    }

    public String getBusinessHour24() {
        return businessHour24;
    }

    public void setBusinessHour24(String businessHour24) {
        this.businessHour24 = businessHour24;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * Whole meters, e.g. 1.2 km arrives as 1200.
     */
    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getCanComment() {
        return canComment;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getForwardCount() {
        return forwardCount;
    }

    public void setForwardCount(long forwardCount) {
        this.forwardCount = forwardCount;
    }

    public long getFeedCount() {
        return feedCount;
    }

    public void setFeedCount(long feedCount) {
        this.feedCount = feedCount;
    }

    /**
     * Holds the state for the current user only.
     */
    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * Values come back untyped, so a reader casting an entry such as busLine or couponList must
     * match the type that was stored, or get a ClassCastException.
     */
    public Map getExtra() {
        return extra;
    }

    /**
     * Takes a typed Map while getExtra returns it raw; the same reference is stored and returned.
     */
    public void setExtra(Map<String, Object> extra) {
        this.extra = extra;
    }
}
