/*
 * Gives the int stream types for feed records and the keys for a record's type, position and feed
 * id; the stream id is carried under the key pos.
 */
package com.fenvovel.ttx.data.protocol;

public interface IFeedRecordProtocol {
    public static interface RecordTypes {

        public static final int STREAM_TYPE_USER_FEED = 0;

        public static final int STREAM_TYPE_AT_ME = 1;

        public static final int STREAM_TYPE_BUDDY = 3;

        public static final int STREAM_TYPE_PROFILE = 5;
    }
    public static final String ATTR_STREAM_TYPE = "type";
    public static final String ATTR_STREAM_ID = "pos";
    public static final String ATTR_STERAM_FEED_ID = "feedId";
}
