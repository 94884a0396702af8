/*
 * Lists the JSON keys for a friend entry with its message summary: the user, unread count, last
 * message, its time and id, and the friend's name and photo, where the logo constant maps to the
 * photo key.
 */
package com.fenvovel.ttx.data.protocol;

public interface IIMFriendProtocol {
    public static final String ATTR_USER_ID = "userId";
    public static final String ATTR_FRIEND_UNREAD_COUNT = "unreadMessageCount";
    public static final String ATTR_FRIEND_LAST_MSG = "lastMessage";
    public static final String ATTR_FRIEND_LAST_MSG_TIME = "lastMessageTime";
    public static final String ATTR_FRIEND_LAST_MSG_ID = "lastMessageId";
    public static final String ATTR_USER_INFO_NAME = "name";
    public static final String ATTR_USER_INFO_LOGO = "photo";
}
