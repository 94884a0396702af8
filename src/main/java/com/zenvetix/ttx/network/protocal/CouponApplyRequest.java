/*
 * Anonymous GET that applies for a coupon at a poi. The URL carries the token, the coupon id and
 * the poi id, plus an optional security code and an optional extra code.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class CouponApplyRequest extends AnonymousHttpGetRequest
{
    long id;
    long poiId;
    String extraCode;
    String securityCode;

    /**
     * Delegates with a null security code, so no securityCode parameter is sent.
     */
    public CouponApplyRequest(long id, long poiId, String extraCode)
    {
        this(id, poiId, extraCode, null);
    }

    public CouponApplyRequest(long id, long poiId, String extraCode, String securityCode)
    {
        this.id = id;
        this.poiId = poiId;
        this.extraCode = extraCode;
        this.securityCode = securityCode;
    }

    protected String getUrl()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("?ssoToken=").append(getSsoToken());
        sb.append("&id=").append(this.id);
        sb.append("&poiId=").append(this.poiId);
        // securityCode is added only when it is non-null and non-empty, while extraCode is added
        // whenever it is non-null, even when empty. With id 5 and poiId 7 and no codes, the query
        // is "?ssoToken=<token>&id=5&poiId=7".
        if (securityCode != null && !securityCode.equals(""))
        {
            sb.append("&securityCode=").append(securityCode);
        }
        if (extraCode != null)
        {
            // Only extraCode goes through getEncodedParameter; securityCode is appended as given.
            sb.append("&extraCode=").append(getEncodedParameter(extraCode));
        }
        return sb.toString();
    }

    public String getSubUrl()
    {
        return "/coupon/apply";
    }
}
