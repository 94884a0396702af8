/*
 * Authenticated GET for a page of the user's applied coupons; paging uses the idx and cnt values
 * taken from the constructor.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class CouponGetAppliedRequest extends HttpGetRequest
{

    private int idx;
    private int cnt;

    public CouponGetAppliedRequest(int index, int count)
    {
        this.idx = index;
        this.cnt = count;
    }

    @Override
    protected String getUrl()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        // Index 20 and count 10 give the query "?idx=20&cnt=10&ssoToken=<token>".
        sb.append("?idx=").append(idx);
        sb.append("&cnt=").append(cnt);
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }

    public String getSubUrl()
    {
        return "/coupon/applied";
    }
}
