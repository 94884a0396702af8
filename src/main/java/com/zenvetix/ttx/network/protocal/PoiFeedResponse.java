/*
 * Extends the generic feed list parsing by deriving a record list from the parsed feeds. Once the
 * superclass has filled feedStreamBean, each FeedBean yields a FeedRecordBean with both its feed
 * id and pos set to the feed's id. The resulting list replaces the stream's record list.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.FeedRecordBean;

import java.util.ArrayList;
import java.util.List;

public class PoiFeedResponse extends GeneralFeedListResponse {

    public PoiFeedResponse(HttpResponse response) {
        super(response);
        // Nothing is derived when parsing left feedStreamBean null or the stream has no feed list;
        // the record list is then left untouched.
        if (feedStreamBean != null) {
            // parse feed record from feeds
            List<FeedBean> feedBeans = feedStreamBean.getFeedList();
            if (feedBeans != null) {
                List<FeedRecordBean> feedRecordBeans = new ArrayList<FeedRecordBean>();
                for (FeedBean feedBean : feedBeans) {
                    FeedRecordBean rb = new FeedRecordBean();
                    rb.setFeedId(feedBean.getId());
                    rb.setPos(feedBean.getId());
                    feedRecordBeans.add(rb);
                }
                feedStreamBean.setRecordList(feedRecordBeans);
            }
        }
    }

}
