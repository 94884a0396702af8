/*
 * Anonymous GET that asks the server for replacements of several coupons, repeating the ids
 * parameter once for each id.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

import java.util.ArrayList;

public class CouponReplaceRequest extends AnonymousHttpGetRequest
{
    ArrayList<Long> ids;

    public CouponReplaceRequest(ArrayList<Long> ids)
    {
        this.ids = ids;
    }

    @Override
    protected String getUrl()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("?ssoToken=").append(getSsoToken());
        // Ids 3 and 9 give "?ssoToken=<token>&ids=3&ids=9"; an empty list sends only the token.
        for (Long id : ids)
        {
            sb.append("&ids=").append(id);
        }
        return sb.toString();
    }

    public String getSubUrl()
    {
        return "/coupon/replace";
    }
}
