/*
 * Callbacks a chat session uses to report incoming messages and the outcome of each send.
 */
package com.fenvovel.ttx.messenger;

import com.fenvovel.ttx.data.message.IChatMessage;

public interface IMessageSessionListener {

    void onNewMessage(IChatMessage message);

    void onSuccedSendMessage(IChatMessage message);

    void onFailSendMessage(IChatMessage message);
}
