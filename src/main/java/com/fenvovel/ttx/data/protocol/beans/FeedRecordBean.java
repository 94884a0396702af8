/*
 * Pairs a feed id with its stream position as two plain long fields with accessors.
 */
package com.fenvovel.ttx.data.protocol.beans;

/**
 * One entry of a feed stream: which feed, at which position.
 */
public class FeedRecordBean {
    private long feedId;
    /** position of the feed in the stream; larger is newer */
    private long pos;

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public long getPos() {
        return pos;
    }

    /**
     * Sorting by pos in descending order lists the newest feed first, e.g. 120 before 95.
     */
    public void setPos(long pos) {
        this.pos = pos;
    }
}
