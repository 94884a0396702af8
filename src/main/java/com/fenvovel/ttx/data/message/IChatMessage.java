package com.fenvovel.ttx.data.message;

/**
 * A message of a chat between two users, as the IM screens and the chat storage handle it. It is
 * an IChartMessage that also knows its row in the local store and the message time used to order
 * and page a conversation.
 * <p>
 * The callers of this interface use bit-valued statuses, not the MSG_STATUS_* values of
 * IChartMessage: 1 sending, 2 sent, 4 send failed, 8 received and read, 16 received and unread.
 */
public interface IChatMessage extends IChartMessage {

    /**
     * The local row id in the chat storage; 0 until the message is read back from the storage.
     */
    public long getLocalId();

    /**
     * The message creation time (the server time of the message), in ms.
     */
    public long getMessageTime();
}
