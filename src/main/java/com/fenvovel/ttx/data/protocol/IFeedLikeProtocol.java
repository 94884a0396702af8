/*
 * Four JSON key names for feed likes; the feed id uses the plain key id.
 */
package com.fenvovel.ttx.data.protocol;

public interface IFeedLikeProtocol {
    public static final String ATTR_MESSAGE = "message";
    public static final String ATTR_STATUS = "status";
    public static final String ATTR_COUNT = "count";
    public static final String ATTR_FEED_ID = "id";
}
