/*
 * Builds the GET URL for per-type message counts. It keeps no fields of its own; the whole query
 * string comes from a freshly created DefaultHttpParams.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;
import com.fenvovel.ttx.network.request.DefaultHttpParams;

public class MessageCountRequest extends HttpGetRequest {

    @Override
    protected String getUrl() {
        DefaultHttpParams params = new DefaultHttpParams();
        return getBaseUrl() + "?" + params.toParameterString();
    }

    @Override
    public String getSubUrl() {
        return "/message/getMsgCountList";
    }
}
