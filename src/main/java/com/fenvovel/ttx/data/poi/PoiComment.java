/*
 * Pairs one PoiCommentBean, fixed at construction, with a UserInfo that stays null until
 * setUserInfo supplies it; PoiDetail builds these from beans alone, without user info.
 */
package com.fenvovel.ttx.data.poi;

import com.fenvovel.ttx.data.protocol.beans.PoiCommentBean;
import com.fenvovel.ttx.data.user.UserInfo;

public class PoiComment {
    private PoiCommentBean poiCommentBean;
    private UserInfo userInfo;

    public PoiComment(PoiCommentBean bean) {
        poiCommentBean = bean;
    }

    public PoiCommentBean getPoiCommentBean() {
        return poiCommentBean;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
