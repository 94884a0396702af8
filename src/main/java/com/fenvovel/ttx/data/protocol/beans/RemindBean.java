/*
 * Holds one reminder's action, text, the nicknames of the acting users and a user photo, with
 * getters and setters and no checks. The action type stays a plain String, so values outside the
 * listed ones are kept as they come.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

/**
 * A reminder; sent as JSON text in the content of a reminder message.
 */
public class RemindBean {
    /** reply, like, join, friend, share, share_coupon, share_poi or share_hotspot */
    private String actionType;
    private String content;
    /** users who did the action */
    private List<String> nicknames;
    private String userPhoto;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored list itself, which may be null.
     */
    public List<String> getNicknames() {
        return nicknames;
    }

    public void setNicknames(List<String> nicknames) {
        this.nicknames = nicknames;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}
