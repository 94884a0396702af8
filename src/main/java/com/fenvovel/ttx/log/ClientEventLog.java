/*
 * Holds one client event: when it happened, the kind of object it is about, the action, its
 * parameters as a query-style string, a reference id and a referrer. Every field is a plain value
 * with a getter and setter, so the same object serves both the upload and the cached copy.
 */
package com.fenvovel.ttx.log;

/**
 * One client event, sent to /log/batch as an element of a JSON array and cached as JSON when the
 * upload fails.
 */
public class ClientEventLog {

    /**
     * When the event happened, in ms.
     */
    private long timestamp;

    /**
     * "GLOBAL" for app events, or the kind of object the event is about, e.g. "COUPON".
     */
    private String type;

    private String action;

    /**
     * "k=v&k=v" text of the event parameters.
     */
    private String parameters;

    /**
     * Kept as a String, so ids of any form fit.
     */
    private String referenceId;

    private String referrer;

    /**
     * Leaves timestamp at 0 and every string null; callers fill the fields through the setters
     * before the event is sent or cached.
     */
    public ClientEventLog() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
