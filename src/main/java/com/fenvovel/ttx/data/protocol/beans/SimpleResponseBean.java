/*
 * Holds the single status code of a reply that has no other content.
 */
package com.fenvovel.ttx.data.protocol.beans;

/**
 * A reply that carries only a status.
 */
public class SimpleResponseBean {
    /** 1 success, 0 failure, other codes per request; also read from "1" */
    private int status;

    /**
     * An unset bean reads 0, the failure code.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
