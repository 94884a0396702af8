package com.fenvovel.ttx.messenger.store;

import com.fenvovel.ttx.data.message.IChartMessage;

import java.util.List;

/**
 * 
 * Save all the messages related with screen content. note: Some message may do not contain data which can be showed in message list view, e.g, request message from a module
 * 
 */
public interface IChartMessageStorage {
    public void resetStoragePath(String path);

    /**
     * The unread count is scoped to one chat, given by chatId.
     */
    public int getUnreadMessageCount(long chatId);

    /**
     * Single-message form of storeReceivedMessages; own messages go through storeMyMessage
     * instead.
     */
    public void sotreReceivedMessage(IChartMessage message);

    public void storeReceivedMessages(List<IChartMessage> messages);

    public void updateMessage(IChartMessage chartMessage);

    public void storeMyMessage(IChartMessage chartMessage);

    /**
     * retrieve messages
     * 
     * @param startTime start time to retrieve message
     * @param endTime end time to retrieve message
     * @param count max count of message
     */
    public List<IChartMessage> searchMessage(long startTime, long endTime, int count);
}
