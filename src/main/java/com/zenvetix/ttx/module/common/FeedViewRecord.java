/*
 * Wraps a resolved FeedRecord for display and remembers the outer feed's id. getFeed returns the
 * forwarded original when there is one and the record's own feed otherwise, and isRecommentRecord
 * reports that case.
 */
package com.zenvetix.ttx.module.common;

import com.fenvovel.ttx.data.feed.Feed;
import com.fenvovel.ttx.data.feed.FeedRecord;

public class FeedViewRecord
{
    private FeedRecord feedRecord;
    
    long feedId;
    
    public FeedViewRecord(FeedRecord feedRecord)
    {
        this.feedRecord = feedRecord;
        feedId = feedRecord.getFeed().getFeedBean().getId();
    }
    
    public Feed getFeed()
    {
        if (feedRecord.getOriginalFeed() == null)
        {
            return feedRecord.getFeed();
        }
        return feedRecord.getOriginalFeed();
    }
    
    public FeedRecord getFeedRecord()
    {
        return feedRecord;
    }
    
    public boolean isRecommentRecord()
    {
        return feedRecord.getOriginalFeed() != null;
    }
    
}
