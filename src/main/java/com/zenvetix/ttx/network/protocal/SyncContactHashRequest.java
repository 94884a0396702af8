/*
 * Posts a list of contact hashes as one form field: the list is serialized to JSON and sent as
 * hashes=<json>.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpPostRequest;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.List;

public class SyncContactHashRequest extends AnonymousHttpPostRequest {

    public SyncContactHashRequest(List<String> addrBookInfo) {
        StringBuffer sb = new StringBuffer();
        String json = JsonSerializer.getInstance().toJson(addrBookInfo);
        // The JSON text goes into the body as is, so ["a","b"] gives hashes=["a","b"].
        sb.append("hashes=").append(json);

        postData = sb.toString().getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/relationship/syncContactHash";
    }
}
