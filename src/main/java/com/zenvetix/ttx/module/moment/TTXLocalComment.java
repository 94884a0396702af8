/*
 * Holds what is needed to post one comment: the feed, the text, the user replied to and the
 * creation time. The type does no checks, so each value is exactly what the caller set, and fields
 * never set keep Java's default of 0 or null.
 */
package com.zenvetix.ttx.module.moment;

import com.fenvovel.ttx.data.TTXTransferObject;

/**
 * A comment on a feed kept on the device until the server has it. The comment id stays 0 until the
 * server returns one; the reply user id stays 0 for a comment on the feed itself. The send status,
 * last send time and failure count come from TTXTransferObject.
 */
public class TTXLocalComment extends TTXTransferObject {

    /**
     * An int, unlike the long comment id of TTXDeleteComment, so a server id above
     * Integer.MAX_VALUE does not fit here.
     */
    private int commentId;

    private long feedId;

    private String content;

    private long replyUserId;

    /**
     * Set by the caller; the holder neither fills it in nor checks it.
     */
    private long createTime;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(long replyUserId) {
        this.replyUserId = replyUserId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
