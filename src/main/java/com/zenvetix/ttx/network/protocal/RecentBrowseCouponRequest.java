/*
 * Builds a form-style POST body that syncs recently browsed coupons. It carries a fixed limit of
 * 100, the caller's timeline and one addIds pair per id. The URL is APP_CLOUD_URL plus the sub
 * path.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;

import java.util.List;

public class RecentBrowseCouponRequest extends HttpPostRequest
{

    public RecentBrowseCouponRequest(List<Long> poiIds, long timeLine) {
        StringBuffer data = new StringBuffer();
        data.append("limitCnt=").append(getEncodedParameter("100"));
        data.append("&timeline=").append(getEncodedParameter(timeLine + ""));

        // Each id repeats the addIds key, e.g. ids [5, 9] give "&addIds=5&addIds=9"; an empty list
        // sends only limitCnt and timeline.
        for (int i = 0; i < poiIds.size(); i++) {
            data.append("&addIds=").append(poiIds.get(i));
        }
        // getBytes with no argument uses the platform default charset.
        postData = data.toString().getBytes();
    }

    @Override
    public String getSubUrl()
    {
        return "/recentscan/syncRecentCoupon";
    }

    @Override
    public String getBaseUrl()
    {
        return APP_CLOUD_URL + getSubUrl();
    }

}
