/*
 * Extends the shared server response parsing to read the bound account's display name from an
 * optional result object in the reply.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;

import java.util.Map;

public class TencentBindResponse extends BaseServerResponse {
    /**
     * Status values callers may compare against the parsed status.
     */
    public static final int STATUS_DUPLICATE = 2;
    public static final int STATUS_HASBIND = 3;
    /**
     * Stays an empty string, not null, when the reply has no result entry.
     */
    private String tcweiboName = "";

    public TencentBindResponse(final HttpResponse resposne) {
        super(resposne);
        if (jsonRespMapper.containsKey("result")) {
            tcweiboName = ((Map<String, String>) jsonRespMapper.get("result")).get("name");
        }
    }

    public String getTCWeiboName() {
        return tcweiboName;
    }

}
