/*
 * Lists the JSON keys of a feed comment and two code tables. In the comment type, the string "0"
 * is a comment and "1" a forward; the sending state is an int.
 */
package com.fenvovel.ttx.data.protocol;

public interface IFeedCommentProtocol {
    public static final String ATTR_FEEDCOMMENT_ID = "id";
    public static final String ATTR_FEEDCOMMENT_FEEDID = "feedId";
    public static final String ATTR_FEEDCOMMENT_USERID = "userId";
    public static final String ATTR_FEEDCOMMENT_TYPE = "type";
    public static final String ATTR_FEEDCOMMENT_CONTENT = "content";
    public static final String ATTR_FEEDCOMMENT_CREATE_TIME = "createTime";
    public static final String ATTR_FEEDCOMMENT_IS_FRIEND = "isFriend";

    public static interface CommentTypes {

        public static final String COMMENT = "0";
        public static final String FORWARD = "1";
    }

    /**
     * SENT is 0, the default value of an int in Java, so a state that has never been assigned
     * reads as SENT.
     */
    public static interface SendingState {

        public static final int SENT = 0;
        public static final int FAIL = 1;
        public static final int SENDING = 2;
    }
}
