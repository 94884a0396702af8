package com.fenvovel.ttx.data.protocol.beans;

/**
 * Reply of loading or refreshing the comments of a feed. The client reads no value from it.
 */
public class FeedCommentListBean {
}
