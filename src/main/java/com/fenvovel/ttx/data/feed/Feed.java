/*
 * Groups a FeedBean with its resolved author, topic and reference target. Fields are only set from
 * outside, and isDeleted is the one method that reads the bean's content.
 */
package com.fenvovel.ttx.data.feed;

import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.TopicBean;
import com.fenvovel.ttx.data.user.UserInfo;

/**
 * A feed (moment) with the objects it refers to, resolved from the lists sent with a feed stream:
 * its author, its topic and its reference target.
 */
public class Feed {

    /**
     * The raw feed as sent by the server; getStatus on it decides isDeleted.
     */
    private FeedBean feedBean;

    /**
     * What the feed refers to, by FeedBean.getReferenceType(): a Poi ("0"), a CouponInstBean
     * ("1", "3"), a UserInfo ("4") or a HotspotBean ("5"); null when nothing was resolved.
     */
    private Object referenceTarget;

    /**
     * Null when the feed has no topic or it was not resolved.
     */
    private TopicBean topic;

    /**
     * The author, resolved from the user list sent with the stream.
     */
    private UserInfo userInfo;

    public Feed() {
    }

    public FeedBean getFeedBean() {
        return feedBean;
    }

    public void setFeedBean(FeedBean feedBean) {
        this.feedBean = feedBean;
    }

    public Object getReferenceTarget() {
        return referenceTarget;
    }

    public void setReferenceTarget(Object referenceTarget) {
        this.referenceTarget = referenceTarget;
    }

    public TopicBean getTopic() {
        return topic;
    }

    public void setTopic(TopicBean topic) {
        this.topic = topic;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * A feed is deleted when its status is "3" or "4". A feed without a bean is not deleted.
     */
    public boolean isDeleted() {
        if (feedBean == null) {
            return false;
        }
        String status = feedBean.getStatus();
        // Constant-first equals, so a null status reads as not deleted.
        return "3".equals(status) || "4".equals(status);
    }
}
