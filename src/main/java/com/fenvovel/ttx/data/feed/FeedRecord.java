/*
 * Wraps a feed record bean together with two Feed objects, the current feed and an optional
 * original one. Typed accessors cast the current feed's reference target according to its
 * reference type string: "0" for a Poi, "1" and "3" for a coupon instance, "4" for a user and "5"
 * for a hotspot. "2" matters only to getPoi, which then looks at the original feed. setFeed must
 * be called before any typed accessor, since each one dereferences feed without a null check.
 */
package com.fenvovel.ttx.data.feed;

import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.FeedRecordBean;
import com.fenvovel.ttx.data.protocol.beans.HotspotBean;
import com.fenvovel.ttx.data.user.UserInfo;

public class FeedRecord
{
    private FeedRecordBean recordBean;

    private Feed feed;
    /**
     * Optional; getPoi tolerates a null here, and a null feed bean on it.
     */
    private Feed originalFeed;

    public FeedRecord(FeedRecordBean recordBean)
    {
        setFeedRecordBean(recordBean);
    }

    public void setFeedRecordBean(FeedRecordBean recordBean)
    {
        this.recordBean = recordBean;
    }

    public FeedRecordBean getFeedRecordBean()
    {
        return recordBean;
    }

    public Feed getFeed()
    {
        return feed;
    }

    public void setFeed(Feed feedInstance)
    {
        this.feed = feedInstance;
    }

    public Feed getOriginalFeed()
    {
        return originalFeed;
    }

    public void setOriginalFeed(Feed feedInstance)
    {
        this.originalFeed = feedInstance;
    }

    /**
     * Example: a feed of type "2" whose original feed has type "0" returns the original feed's
     * target as a Poi. Type "2" with no original feed, or a type such as "4", returns null. A
     * target of another class under type "0" throws ClassCastException.
     */
    public Poi getPoi()
    {
        return "0".equals(feed.getFeedBean().getReferenceType()) ? (Poi)feed.getReferenceTarget() : ((originalFeed != null && originalFeed.getFeedBean() != null && "2".equals(feed.getFeedBean().getReferenceType())  && "0".equals(originalFeed.getFeedBean().getReferenceType())) ? (Poi)originalFeed.getReferenceTarget() : null);
    }

    public CouponInstBean getCouponInst()
    {
        String referenceType = feed.getFeedBean().getReferenceType();
        // Both codes lead to the same coupon-instance cast; any other type, including null, yields
        // null.
        return ("3".equals(referenceType) || "1".equals(referenceType) ? (CouponInstBean)feed.getReferenceTarget() : null);
    }
    
    public HotspotBean getHotspot() {
    	String referenceType = feed.getFeedBean().getReferenceType();
    	return "5".equals(referenceType) ? (HotspotBean)feed.getReferenceTarget() : null;
    }
    
    public UserInfo getReferenceUserInfo()
    {
        String referenceType = feed.getFeedBean().getReferenceType();
        return "4".equals(referenceType) ? (UserInfo)feed.getReferenceTarget() : null;
    }
}
