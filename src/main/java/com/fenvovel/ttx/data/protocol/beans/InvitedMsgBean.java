/*
 * Holds one pending friend invitation: who sent it, their nickname and photo, and the text sent
 * along. All four fields are stored exactly as given through plain accessors.
 */
package com.fenvovel.ttx.data.protocol.beans;

/**
 * A pending friend invitation to the current user.
 */
public class InvitedMsgBean {
    /** the user who sent the invitation */
    private long userId;
    private String nickName;
    private String photo;
    /** text sent with the invitation */
    private String comment;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
