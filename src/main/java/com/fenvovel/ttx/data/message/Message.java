/*
 * Adapts a MessageBean to IMessage, built either from a bean or from JSON. The JSON constructor
 * also keeps a push envelope when the JSON has a message key, and toJsonString writes the bean
 * back in the form that constructor reads.
 */
package com.fenvovel.ttx.data.message;

import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.data.protocol.beans.PushMessageBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.List;
import java.util.Map;

/**
 * An IMessage backed by a MessageBean.
 */
public class Message implements IMessage {

    /**
     * Never null after the JSON constructor; the bean constructor keeps whatever it is given, null
     * included.
     */
    private MessageBean messageBean;

    /**
     * Set only by the JSON constructor, and only when the JSON holds a message key.
     */
    private PushMessageBean pushMessage;

    public Message(MessageBean messageBean) {
        this.messageBean = messageBean;
    }

    /**
     * Reads a message from its JSON form, as written by toJsonString. JSON that also has a
     * "message" key is a push envelope ({message, extraPayload}); it is kept as the push message
     * as well. A null string or the JSON literal null gives an empty bean; text that is not a JSON
     * object makes JsonSerializer throw IllegalArgumentException.
     */
    public Message(String json) {
        JsonSerializer serializer = JsonSerializer.getInstance();
        // Parsed into a raw Map first so the keys can be checked before binding to beans.
        Map mapper = json == null ? null : serializer.fromJsonString(json, Map.class);
        if (mapper != null) {
            // Both beans bind from the same top-level map, so the envelope's own fields are read
            // into the message bean too.
            messageBean = serializer.fromJsonMapper(mapper, MessageBean.class);
            if (mapper.containsKey("message")) {
                pushMessage = serializer.fromJsonMapper(mapper, PushMessageBean.class);
            }
        }
        // Covers the null cases and a bind that yields no bean, so getters never meet a null bean.
        if (messageBean == null) {
            messageBean = new MessageBean();
        }
    }

    @Override
    public long getMessageId() {
        return messageBean.getId();
    }

    @Override
    public String getSender() {
        return messageBean.getSender();
    }

    @Override
    public List<String> getReceivers() {
        return messageBean.getReceivers();
    }

    @Override
    public String getContent() {
        return messageBean.getContent();
    }

    @Override
    public long getCreateTime() {
        return messageBean.getCreateTime();
    }

    @Override
    public String getAttachmentType() {
        return messageBean.getAttachmentType();
    }

    @Override
    public long getAttachmentId() {
        return messageBean.getAttachmentId();
    }

    @Override
    public MessageBean getMessageBean() {
        return messageBean;
    }

    @Override
    public PushMessageBean getPushMessage() {
        return pushMessage;
    }

    @Override
    public String toJsonString() {
        // Writes only messageBean; pushMessage is not part of the output.
        return JsonSerializer.getInstance().toJson(messageBean);
    }
}
