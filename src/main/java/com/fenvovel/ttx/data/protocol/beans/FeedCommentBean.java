/*
 * Holds one comment on a feed: the feed, author and replied-to user ids, the text and when it was
 * written. The two UserInfo fields start null after each load and stay null until the client sets
 * them, so readers of getUserInfo and getReplyUserInfo must handle null.
 */
package com.fenvovel.ttx.data.protocol.beans;

import com.fenvovel.ttx.data.user.UserInfo;

/**
 * A comment on a feed. userInfo and replyUserInfo are looked up by the client after loading;
 * they are transient, so they are not written to or read from JSON.
 */
public class FeedCommentBean {
    /**
     * An int, unlike the long feed and user ids, so values above 2147483647 do not fit.
     */
    private int id;
    private long feedId;
    private long userId;
    /** the user this comment replies to, 0 when none */
    private long replyUserId;
    private String content;
    /** epoch milliseconds */
    private long createTime;
    private transient UserInfo userInfo;
    private transient UserInfo replyUserInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public long getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(long replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * null both when the comment replies to no one (replyUserId 0) and when the lookup has not run
     * yet.
     */
    public UserInfo getReplyUserInfo() {
        return replyUserInfo;
    }

    public void setReplyUserInfo(UserInfo replyUserInfo) {
        this.replyUserInfo = replyUserInfo;
    }
}
