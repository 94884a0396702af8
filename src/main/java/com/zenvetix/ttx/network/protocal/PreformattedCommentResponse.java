/*
 * On HTTP 200 reads the whole body as a Map and keeps only the nested map stored under the
 * requested category key. A missing key, a null parse result or a non-200 status leaves comment
 * null, which getPerformattedComment then returns.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;
import java.util.Map;

public class PreformattedCommentResponse {
    private Map comment;
    
    public PreformattedCommentResponse(HttpResponse response, String category) {
        if (response.getStatus() == HttpURLConnection.HTTP_OK) {
            Map commentMap = JsonSerializer.getInstance().fromJsonString(response.getResponseString(), Map.class);
            if (commentMap != null && commentMap.containsKey(category)) {
                comment = (Map) commentMap.get(category);
            }
        }
    }

    public Map getPerformattedComment() {
        return comment;
    }   
    
}
