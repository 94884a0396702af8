/*
 * Package-private base for feed list replies. On HTTP 200 it deserializes the body into a
 * FeedStreamBean, which subclasses read through the protected field; otherwise the bean stays
 * null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.FeedStreamBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;

abstract  class GeneralFeedListResponse {
    protected FeedStreamBean feedStreamBean;

    GeneralFeedListResponse(HttpResponse httpResponse){
        if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK) {
            feedStreamBean = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), FeedStreamBean.class);
        }
    }

    public FeedStreamBean getFeedStreamBean() {
       return feedStreamBean;
    }
}
