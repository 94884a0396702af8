package com.fenvovel.ttx.data.message;

/**
 * 
 * Message box used in messager module ,and used as stuct value to communicate with module's client.
 *
 */
public interface IChartMessage {
    //Chart message need to be set one of this status
    public static final int MSG_STATUS_SENDING = 0;
    /**
     * Status values run from 0 to 4.
     */
    public static final int MSG_STATUS_SEND_DONE = 1;
    public static final int MSG_STATUS_SEND_FAIL = 2;
    public static final int MSG_STATUS_READED = 3;
    public static final int MSG_STATUS_UNREDED = 4;
    /**
     * return sender
     */
    public String getSenderId();
    /**
     * only one receiver in this demo, 
     * if more than one provide IList<String> getReceiverIds();
     */
    public String getReceiverId();
    /**
     * Message sent/received time, this time stamp is sent/received time.
     */
    public long getLocalTime();
    /**
     * return message status for this chart
     */
    public int getMessageStatus();
    /**
     * refer as an IMessage object
     */
    public IMessage getMessageContent();
    /**
     * set status for this message
     * @param status
     */
    public void setMessageStatus(int status);
    
    /**
     * check a message is mime message
     */
    public boolean isMimeMessage();
}
