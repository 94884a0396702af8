/*
 * Holds a flat copy of user fields, all setters first and getters after, with no logic beyond
 * storing and returning. Count properties use singular accessor names, such as setFriendCount,
 * over plural fields, so bean tools see friendCount rather than friendCounts. It differs from
 * UserInfoBean in keeping the system flag as a String and the creation time as a Date.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.Date;

public class UserViewBean {
    private long userId;
    private String nickName;
    private String photo;
    private int sex;
    private long friendCounts;
    private long commentCounts;
    private long forwardCounts;
    private int relationShipType;
    private long likeCounts;
    private String mobile;
    private String email;
    private String alias;
    /**
     * A String, not a boolean, so any text may be stored; getIsSysUser returns it unchanged, and
     * null until set.
     */
    private String isSysUser;
    /**
     * The getter returns this same Date instance, so a caller calling setTime on it changes the
     * bean.
     */
    private Date createTime;
    private String hashCode;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setFriendCount(long friendCounts) {
        this.friendCounts = friendCounts;
    }

    public void setCommentCount(long commentCounts) {
        this.commentCounts = commentCounts;
    }

    public void setForwardCount(long forwardCounts) {
        this.forwardCounts = forwardCounts;
    }

    public void setLikeCount(long likeCounts) {
        this.likeCounts = likeCounts;
    }

    public void setRelationShipType(int relationShipType) {
        this.relationShipType = relationShipType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setIsSysUser(String isSysUser) {
        this.isSysUser = isSysUser;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Boxes the primitive field, so the result is never null and is 0 when unset; compare two
     * results with equals, since == on Long compares references outside the small cached range.
     */
    public Long getUserId() {
        return this.userId;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getPhoto() {
        return this.photo;
    }

    public int getSex() {
        return this.sex;
    }

    public long getFriendCount() {
        return this.friendCounts;
    }

    public long getCommentCount() {
        return this.commentCounts;
    }

    public long getForwardCount() {
        return this.forwardCounts;
    }

    public long getLikeCount() {
        return this.likeCounts;
    }

    public int getRelationShipType() {
        return this.relationShipType;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getAlias() {
        return this.alias;
    }

    public String getIsSysUser() {
        return this.isSysUser;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public String getHashCode() {
        return this.hashCode;
    }

    public String getEmail() {
        return this.email;
    }
}
