/*
 * Records one like or unlike per object, with the direction carried by a flag so that a single
 * type serves both actions.
 */
package com.zenvetix.ttx.module.moment;

import com.fenvovel.ttx.data.TTXTransferObject;

/**
 * A pending like (praised true) or unlike (praised false) of a feed, kept on the device until the
 * server has it. The send status, last send time and failure count come from TTXTransferObject.
 */
public class TTXPraise extends TTXTransferObject {

    private long feedId;

    /**
     * Defaults to false, so a new TTXPraise with no setPraised call stands for an unlike.
     */
    private boolean praised;

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }
}
