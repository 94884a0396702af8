/*
 * Pairs a page of unread messages with the feeds they refer to, so the two can be handed around
 * together.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

/**
 * Unread messages together with the feeds they refer to. Both lists are null until set.
 */
public class TTXMessageListBean {
    private List<MessageBean> messageList;
    /** feeds the messages point to */
    private List<FeedBean> feedList;

    public List<MessageBean> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<MessageBean> messageList) {
        this.messageList = messageList;
    }

    /**
     * This bean keeps no index from a message to its feed; the two lists are independent.
     */
    public List<FeedBean> getFeedList() {
        return feedList;
    }

    public void setFeedList(List<FeedBean> feedList) {
        this.feedList = feedList;
    }
}
