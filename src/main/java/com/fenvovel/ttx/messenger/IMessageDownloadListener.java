/*
 * Callback through which each downloaded and decoded message is handed to subscribers.
 */
package com.fenvovel.ttx.messenger;

import com.fenvovel.ttx.data.message.IMessage;

public interface IMessageDownloadListener {

    void onMessageComes(IMessage message);
}
