/*
 * Builds the POST body for "/poi/poiRating": the numeric POI id as is, then ratingJson passed
 * through getEncodedParameter, stored as postData bytes at construction.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpPostRequest;

public class PoiRatingRequest extends AnonymousHttpPostRequest {

    public PoiRatingRequest(long poiId, String ratingJson) {
        StringBuffer sb = new StringBuffer();
        sb.append("poiId=").append(poiId);
        sb.append("&ratingJson=").append(getEncodedParameter(ratingJson));
        postData = sb.toString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/poi/poiRating";
    }
}
