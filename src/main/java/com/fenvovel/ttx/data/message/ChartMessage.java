/*
 * Wraps an IMessage with a local timestamp and a changeable delivery status so it can be handed
 * around as an IChartMessage. Sender, receiver and content queries read through to the wrapped
 * message, while the time and status are held in this object.
 */
package com.fenvovel.ttx.data.message;

public class ChartMessage implements IChartMessage {

    private long localTimeStamp;
    private IMessage message;
    private int status;

    public ChartMessage(long localTimeStamp, int status, IMessage message) {
        this.localTimeStamp = localTimeStamp;
        this.status = status;
        this.message = message;
    }

    @Override
    public String getSenderId() {

        return message.getSender();
    }

    @Override
    public String getReceiverId() {

        // Only the first receiver is reported and any others are ignored.
        return message.getReceivers().get(0);
    }

    @Override
    public long getLocalTime() {

        return localTimeStamp;
    }

    @Override
    public int getMessageStatus() {

        return status;
    }

    @Override
    public IMessage getMessageContent() {

        return message;
    }

    @Override
    public void setMessageStatus(int status) {

        this.status = status;
    }

    @Override
    public boolean isMimeMessage() {
        // A message with null content counts as a MIME message.
        if (message.getContent() == null) {
            return true;
        }
        return false;
    }
}
