/*
 * Sends client event logs as a JSON POST, built either from ready-made bytes or by serializing an
 * array of log entries.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;
import com.fenvovel.ttx.log.ClientEventLog;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class TnLogRequest extends HttpPostRequest {

    /**
     * The bytes are sent as given, so they must already be JSON, matching getContentType.
     */
    public TnLogRequest(final byte[] data) {
        this.postData = data;
    }

    public TnLogRequest(final ClientEventLog[] logs) {
        final String data = JsonSerializer.getInstance().toJson(logs);
        this.postData = data.getBytes();
    }

    @Override
    public String getSubUrl() {
        return "/log/batch";
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
