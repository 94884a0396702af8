/*
 * Adds a local storage row id and a message time to ChartMessage. The time passed up at
 * construction is the local clock, while getMessageTime reads the bean's create time instead.
 */
package com.fenvovel.ttx.data.message;

/**
 * A chat message. The sender, receiver, status and content come from ChartMessage; this class
 * adds the local row id and the message time.
 */
public class ChatMessage extends ChartMessage implements IChatMessage {

    /**
     * 0 until setLocalId is called after the message is stored.
     */
    private long localId;

    /**
     * @param status one of the IChatMessage statuses
     * @param message the message content
     */
    public ChatMessage(int status, IMessage message) {
        // The local time is when this client created or received the message.
        super(System.currentTimeMillis(), status, message);
    }

    @Override
    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    /**
     * Reads the create time of the message bean each time, so a time fixed on the bean after
     * construction is seen here.
     */
    @Override
    public long getMessageTime() {
        // Not the time given to the constructor, which is the local clock.
        return getMessageContent().getCreateTime();
    }
}
