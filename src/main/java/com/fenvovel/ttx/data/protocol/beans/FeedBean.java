/*
 * Models one feed entry from the server: who posted it, what kind it is and what it points to, its
 * text, photos and location, its counters, the current user's like and forward state, and its
 * loaded comments. All values are plain fields behind accessors. type, referenceType and status
 * are numeric codes kept as strings, so they must be compared as strings such as "3", not as
 * numbers.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

/**
 * A feed (moment) as the server sends it.
 */
public class FeedBean {
    private long id;
    private long userId;
    /**
     * "0" POI, "1" comment, "2" POI forward, "3" feed forward, "4" like, "5" normal,
     * "6" coupon forward, "7" coupon used, "8" friend added, "9" profile edited, "10" hotspot forward
     */
    private String type;
    /** "0" POI, "1" coupon, "2" feed, "3" couponInst, "4" user, "5" hotspot */
    private String referenceType;
    /**
     * Meaning depends on referenceType, e.g. referenceType "1" makes this a coupon id.
     */
    private long referenceId;
    private long topicId;
    private String content;
    /**
     * photo and photos are separate fields; nothing here keeps photo equal to an entry of photos.
     */
    private String photo;
    private List<String> photos;
    /**
     * Width and height are floats, so photoWidth / photoHeight gives a fractional ratio, e.g. 640
     * / 480 is about 1.333; a height of 0 gives infinity.
     */
    private float photoWidth;
    private float photoHeight;
    private double lat;
    private double lon;
    /** epoch milliseconds */
    private long createTime;
    /** "3" or "4" mean deleted */
    private String status;
    private long commentCount;
    private long forwardCount;
    /**
     * Stored apart from likeUsers, so the count and the list size can differ, e.g. a count of 10
     * with 3 ids listed.
     */
    private long likeCount;
    /** ids of the users who like the feed */
    private List<Long> likeUsers;
    /**
     * Read by isLiked (JSON key "liked") and set by setIsLiked (JSON key "isLiked"); either key
     * fills it.
     */
    private boolean liked;
    private boolean forward;
    private List<FeedCommentBean> commentList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public long getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(long referenceId) {
        this.referenceId = referenceId;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public float getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(float photoWidth) {
        this.photoWidth = photoWidth;
    }

    public float getPhotoHeight() {
        return photoHeight;
    }

    public void setPhotoHeight(float photoHeight) {
        this.photoHeight = photoHeight;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Compare with equals, not ==, since status is a String.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public long getForwardCount() {
        return forwardCount;
    }

    public void setForwardCount(long forwardCount) {
        this.forwardCount = forwardCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public List<Long> getLikeUsers() {
        return likeUsers;
    }

    public void setLikeUsers(List<Long> likeUsers) {
        this.likeUsers = likeUsers;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    /**
     * Returns the list itself; null until set.
     */
    public List<FeedCommentBean> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<FeedCommentBean> commentList) {
        this.commentList = commentList;
    }

    /**
     * Named setIsLiked, so there is no setLiked; code changing the like state must call this one.
     */
    public void setIsLiked(boolean liked) {
        this.liked = liked;
    }
}
