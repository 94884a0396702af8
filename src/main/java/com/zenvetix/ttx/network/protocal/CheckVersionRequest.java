/*
 * Builds an anonymous POST whose form body carries the client's current version as its single
 * field, sent to the version-check path.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpPostRequest;

public class CheckVersionRequest extends AnonymousHttpPostRequest
{
    private static final long serialVersionUID = 1L;

    public CheckVersionRequest(String currentVersion)
    {
        StringBuffer buf = new StringBuffer();
        // The value passes through getEncodedParameter before it is appended, so the body is
        // "version=" followed by that result.
        buf.append("version=").append(getEncodedParameter(currentVersion));
        this.postData = buf.toString().getBytes();
    }

    public String getSubUrl()
    {
        return "/system/version";
    }
}
