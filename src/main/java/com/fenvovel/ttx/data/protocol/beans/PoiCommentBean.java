/*
 * Holds one comment on a POI as plain fields, each read and written through a getter and setter
 * with no checks or conversion. The long fields read 0 and the strings read null until they are
 * set.
 */
package com.fenvovel.ttx.data.protocol.beans;

/**
 * A comment (moment or check-in) on a POI.
 */
public class PoiCommentBean {
    /** the feed created for this comment */
    private long feedId;
    private long userId;
    /**
     * Kept as free text; nothing here checks it against the moment or check-in kinds.
     */
    private String type;
    private String content;
    private String photo;
    /** epoch milliseconds */
    private long createTime;

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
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

    /**
     * Returns the raw long; turning it into a date is left to the caller.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
