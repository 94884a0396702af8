/*
 * Declares the storage contract for chat messages: storing, updating, replacing and deleting them,
 * paged searching within a chat by offset, timestamp and direction, unread and read bookkeeping,
 * and control of an underlying database whose directory and active table can be switched.
 */
package com.fenvovel.ttx.messenger.store;

import com.fenvovel.ttx.data.message.IChatMessage;

import java.util.List;

public interface IChatMessageStorage {

    void storeMessages(IChatMessage... chatMessages);

    int getUnReadMessageCount(long user);

    List<IChatMessage> searchMessage(long offset, long chatId, int keyCount, long targetTimeStamp,
            int searchDirection, boolean isForBackGroundFetch);

    void updateMessage(IChatMessage... chatMessages);

    void deleteMessage(IChatMessage msg);

    void replaceMessage(IChatMessage... chatMessages);

    void setAllMessageRead(long sender, long timeStamp);

    long getLastestReceivedMessageTime(long senderId);

    void openDB(boolean b);

    void resetStoragePath(String msgDBDirectory);

    void closeDB();

    void setOperateTable(String tableName);

    void setAllSendingMessageStatusToFail(long timeStamp);

    void dropCurrentTable();

}
