/*
 * Read-only contract over a server message, with message fields, attachment data, the push
 * envelope and a JSON form that Message(String) can read back.
 */
package com.fenvovel.ttx.data.message;

import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.data.protocol.beans.PushMessageBean;

import java.util.List;

/**
 * A message that came from, or goes to, the server: a read-only view on its MessageBean.
 */
public interface IMessage {

    /**
     * The server's id of the message.
     */
    long getMessageId();

    /**
     * The sender's user id as a string.
     */
    String getSender();

    /**
     * The receivers' user ids as strings.
     */
    List<String> getReceivers();

    /**
     * The text of the message; null for a MIME message, which carries an attachment instead.
     */
    String getContent();

    /**
     * The create time on the message bean, which ChatMessage uses as its message time.
     */
    long getCreateTime();

    /**
     * The attachment kind: "feed", "user", "poi" or "activity".
     */
    String getAttachmentType();

    /**
     * Id of the object named by getAttachmentType.
     */
    long getAttachmentId();

    /**
     * The bean this view reads from, not a copy, so changes to it show in the getters.
     */
    MessageBean getMessageBean();

    /**
     * The push envelope carried in the content of a notification message, or null when the
     * message is not a push notification.
     */
    PushMessageBean getPushMessage();

    /**
     * The message bean as JSON, the form Message(String) reads back.
     */
    String toJsonString();
}
