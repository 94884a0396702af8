/*
 * Holds the user configuration as a raw JSON map, which is null unless the status is 200.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.Map;

public class UserConfigResponse {
    private Map<String, Object> config;

    public Map<String, Object> getConfig() {
        return config;
    }

    public UserConfigResponse(final HttpResponse response) {
        if (response.getStatus() == 200) {
            config = JsonSerializer.getInstance().fromJsonString(response.getResponseString(), Map.class);
        }
    }

    /**
     * Returns false when the map is null or the key is absent; otherwise it returns the Boolean
     * value stored under that key.
     */
    public boolean isInternalUser() {
        if (config != null) {
            final Boolean isInternalUser = (Boolean) config.get("isInternalUser");
            if (isInternalUser != null) {
                return isInternalUser;
            }
        }
        return false;
    }
}
