/*
 * Builds the POST body for forwarding a coupon in one of two shapes: either a comment text with an
 * @-mention list built from user nicknames, or a single user id to remind. Both shapes carry the
 * coupon id as cid and the poi id as pid, plus an optional sync field, and both post to the same
 * path.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;
import com.fenvovel.ttx.data.user.UserInfo;

import java.util.List;

public class CouponForwardRequest extends HttpPostRequest
{
    public CouponForwardRequest(long couponId, long poiId, String cntt, List<UserInfo> uids, String sync)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("cid=").append(getEncodedParameter((new StringBuilder()).append(couponId).append("").toString()));
        sb.append("&pid=").append(getEncodedParameter((new StringBuilder()).append(poiId).append("").toString()));
        sb.append("&cntt=").append(getEncodedParameter(cntt));
        // A null or empty user list sends no uids field at all.
        if (uids != null && uids.size() > 0)
        {
            sb.append("&uids=");
            String tempUser = null;
            for (UserInfo user : uids)
            {
                // The first nickname gets "@" with no leading space and each later one gets " @",
                // so users A and B give "@A @B". That whole string is then encoded once as a
                // single value.
                if (null == tempUser)
                    tempUser = "@" + user.getUserInfoBean().getNickName();
                else
                    tempUser += (" @" + user.getUserInfoBean().getNickName());

            }
            sb.append(getEncodedParameter(tempUser));
        }
        // sync is sent only when it is non-null; this holds in both constructors.
        if (sync != null)
        {
            sb.append("&sync=").append(getEncodedParameter(sync));
        }
        postData = sb.toString().getBytes();
    }

    /**
     * Unlike the first constructor, this one sends no cntt field.
     */
    public CouponForwardRequest(long couponId, long poiId, String sync, long remindUserId)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("cid=").append(getEncodedParameter((new StringBuilder()).append(couponId).append("").toString()));
        sb.append("&pid=").append(getEncodedParameter((new StringBuilder()).append(poiId).append("").toString()));

        if (sync != null)
        {
            sb.append("&sync=").append(getEncodedParameter(sync));
        }

        // Zero or a negative id omits the field, so 0 means there is no user to remind.
        if (remindUserId > 0)
        {
            sb.append("&remindUserId=").append(getEncodedParameter((new StringBuilder()).append(remindUserId).append("")
                    .toString()));
        }

        postData = sb.toString().getBytes();
    }

    public String getSubUrl()
    {
        return "/comment/addCouponForward";
    }
}
