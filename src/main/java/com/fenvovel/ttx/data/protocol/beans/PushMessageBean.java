/*
 * Holds the text of a pushed message and its free-form extra values; the getters return the stored
 * references without copying them.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.Map;

/**
 * The push part of a message.
 */
public class PushMessageBean {
    /** text to show */
    private String message;
    /**
     * The values are untyped, so callers cast them.
     */
    private Map<String, Object> extraPayload;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, Object> getExtraPayload() {
        return extraPayload;
    }

    public void setExtraPayload(Map<String, Object> extraPayload) {
        this.extraPayload = extraPayload;
    }
}
