/*
 * Pairs an error code with its message text and returns both unchanged through IErrorMessage.
 */
package com.fenvovel.ttx.serviceproxy;

/**
 * An error code with its message, as handed to the service proxy callbacks.
 */
public class DefaultErrorMessage implements IErrorMessage {

    private int errorCode;

    private String errorMessage;

    /**
     * Neither value is checked; a null message stays null.
     */
    public DefaultErrorMessage(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
