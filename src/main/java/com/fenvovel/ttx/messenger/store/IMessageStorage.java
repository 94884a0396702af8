/*
 * Declares a simpler message store that records received messages and the user's own messages, and
 * tracks each message's delivery or read state through four integer status codes updated by
 * timestamp.
 */
package com.fenvovel.ttx.messenger.store;

import com.fenvovel.ttx.data.message.IMessage;

import java.util.List;

public interface IMessageStorage {

    int MSG_STATUS_SEND_DONE = 0x01;

    int MSG_STATUS_SEND_FAIL = 0x02;

    int MSG_STATUS_READED = 0x03;

    int MSG_STATUS_UNREDED = 0x04;
    
    void sotreReceivedMessage(IMessage message);

    List<IMessage> searchMessage(int unreaded);

    void updateStatus(long timeStamp, int status);

    void storeReceivedMessages(List<IMessage> messages);

    void storeMyMessage(IMessage chatMessage);
    
}
