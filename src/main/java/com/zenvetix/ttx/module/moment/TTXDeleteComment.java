/*
 * Carries only the id of the comment to remove. Everything about sending and retrying it is
 * inherited, so this type adds one field and its accessors.
 */
package com.zenvetix.ttx.module.moment;

import com.fenvovel.ttx.data.TTXTransferObject;

/**
 * A pending deletion of a comment the server already has, kept on the device until the server
 * confirms it. The send status, last send time and failure count come from TTXTransferObject.
 */
public class TTXDeleteComment extends TTXTransferObject {

    private long commentId;

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }
}
