/*
 * Read-only pair of a numeric error code and its message text.
 */
package com.fenvovel.ttx.serviceproxy;

public interface IErrorMessage {
    public int getErrorCode();
    public String getErrorMessage();
}
