/*
 * Models one inbox or IM message: its type code, title and text, action type, sender and
 * receivers, an attachment reference, creation time, unread and hidden flags and loose extra
 * values. Sender and receivers are user ids kept as strings, while attachmentId is a long whose
 * meaning depends on attachmentType. feedBean and remindBean stay null until set, so readers must
 * check them before use.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;
import java.util.Map;

/**
 * A message of the inbox or of an IM chat. feedBean and remindBean are set by the client.
 */
public class MessageBean {
    private long id;
    /**
     * message type: "1" friend invite, "2" new friend, "5" IM, "7" count hint,
     * "14" reminder, "16" admin, "17" contact joined
     */
    private String name;
    private String title;
    /** text; for a reminder, the RemindBean as JSON text */
    private String content;
    /** action type */
    private String icon;
    /** user id of the sender */
    private String sender;
    /** filled by the client for IM */
    private String senderName;
    /** filled by the client for IM */
    private String senderPhoto;
    /** user ids of the receivers */
    private List<String> receivers;
    /**
     * Read together with attachmentType, e.g. type "feed" makes this a feed id.
     */
    private long attachmentId;
    /** "feed", "user", "poi" or "activity" */
    private String attachmentType;
    /** epoch milliseconds */
    private long createTime;
    /** unread; JSON key "new" (isNew/setNew) */
    private boolean isNew;
    /** hidden by the user but kept in the cache */
    private boolean deleted;
    /**
     * Values are untyped, so readers must cast each by the key they expect; null until set.
     */
    private Map<String, Object> extraPayload;
    /** the feed a reminder points to */
    private FeedBean feedBean;
    /** the reminder parsed from content */
    private RemindBean remindBean;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderPhoto() {
        return senderPhoto;
    }

    public void setSenderPhoto(String senderPhoto) {
        this.senderPhoto = senderPhoto;
    }

    /**
     * Returns the list itself, so changes to it show in this message.
     */
    public List<String> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<String> receivers) {
        this.receivers = receivers;
    }

    public long getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Map<String, Object> getExtraPayload() {
        return extraPayload;
    }

    public void setExtraPayload(Map<String, Object> extraPayload) {
        this.extraPayload = extraPayload;
    }

    public FeedBean getFeedBean() {
        return feedBean;
    }

    public void setFeedBean(FeedBean feedBean) {
        this.feedBean = feedBean;
    }

    /**
     * null until set, even when content holds reminder JSON.
     */
    public RemindBean getRemindBean() {
        return remindBean;
    }

    public void setRemindBean(RemindBean remindBean) {
        this.remindBean = remindBean;
    }
}
