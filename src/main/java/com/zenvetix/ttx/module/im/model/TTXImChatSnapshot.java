package com.zenvetix.ttx.module.im.model;

/**
 * The last message of the chat with one friend, as the chat list shows it. The user id is the
 * other party of the chat, never the current user. The message status is copied from the chat
 * message; the chat list reads 1 as sending, 4 as failed, 8 as read and 16 as unread.
 */
public class TTXImChatSnapshot {

    private long useId;

    private String message;

    private int messageStatus;

    private long messageTime;

    public long getUseId() {
        return useId;
    }

    public void setUseId(long useId) {
        this.useId = useId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }
}
