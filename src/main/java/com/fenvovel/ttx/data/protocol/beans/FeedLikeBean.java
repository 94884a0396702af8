/*
 * Carries the single like count the server returns, as a plain long with accessors.
 */
package com.fenvovel.ttx.data.protocol.beans;

/**
 * Reply to a feed like or unlike.
 */
public class FeedLikeBean {
    /** like count of the feed after the like or unlike */
    private long count;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
