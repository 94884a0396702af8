/*
 * Parses message counts returned as a JSON object keyed by message type. A 200 body is read into a
 * raw Map and isSuccess is set. Parsing errors are printed and swallowed, which leaves isSuccess
 * false. getMessageCount looks up one type and falls back to 0.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.Map;

public class MessageCountResponse {

    private Map result;
    private boolean isSuccess;

    public MessageCountResponse(HttpResponse response) {
        try {
            if (response.getStatus() == 200) {
                result = JsonSerializer.getInstance().fromJsonString(response.getResponseString(),Map.class);
                // isSuccess is set only after parsing returns, so an exception during parsing
                // leaves it false.
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public int getMessageCount(int messageType) {
        int messageCount = 0;
        if (result != null) {
            try {
                // Keys are strings, so type 3 is looked up as "3".
                Object messageCountObject = result.get(String.valueOf(messageType));
                if (messageCountObject != null) {
                    // A value that is not an Integer throws ClassCastException, which the catch
                    // below absorbs, and the count stays 0.
                    messageCount = (Integer) messageCountObject;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns 0 when the map is null, the key is absent or the value cannot be cast.
        return messageCount;
    }
}
