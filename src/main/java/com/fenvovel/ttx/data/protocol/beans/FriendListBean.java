/*
 * Pairs two user lists returned together, one for each direction of the follow relationship.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

public class FriendListBean {
    /**
     * people I am following
     */
    private List<UserInfoBean> friendList;

    /**
     * people that following me
     */
    private List<UserInfoBean> inviterList;

    public List<UserInfoBean> getInviterList() {
        return inviterList;
    }

    /**
     * Stores the caller's list as given, and null is accepted and read back as null.
     */
    public void setInviterList(List<UserInfoBean> inviterList) {
        this.inviterList = inviterList;
    }

    public List<UserInfoBean> getFriendList() {
        return friendList;
    }

    public void setFriendList(List<UserInfoBean> friendList) {
        this.friendList = friendList;
    }

}
