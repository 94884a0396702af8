package com.zenvetix.ttx.module.im.talk.view;

/**
 * This message is the tag used by the content of a message, which tells the
 * type (and "id") of that message. For different type of messages, they have
 * different document ids. We need know the type and document id to identify the
 * message.
 */
public class MessageContentTag {
    /**
     * The type of the message.
     */
    public enum TAG_TYPE {
        TYPE_POI, TYPE_COUPON, TYPE_PLAIN_TEXT
    }

    private long tagId;
    private TAG_TYPE tagType;

    /**
     * Private so tags come only from createTag; type and id are set once and have no setters, so a
     * tag never changes after creation.
     */
    private MessageContentTag(TAG_TYPE type, long id) {
        this.tagId = id;
        this.tagType = type;
    }

    /**
     * Creates a new message content tag with given type and id.
     *
     * @param type The type of the message.
     * @param id The document id of the message.
     * @return The new tag associated with the message.
     */
    public static MessageContentTag createTag(TAG_TYPE type, long id) {
        return new MessageContentTag(type, id);
    }

    /**
     * Gets the message type of this tag.
     */
    public TAG_TYPE getType() {
        return tagType;
    }

    /**
     * Gets the document id of the message.
     */
    public long getId() {
        return tagId;
    }
}
