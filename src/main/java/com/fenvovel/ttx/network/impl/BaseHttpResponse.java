/*
 * Carries the outcome of one HTTP transaction: a transaction error code plus either the decoded
 * response data or the exception that ended it. Success depends only on the code equalling
 * TRANSICATION_ERROR_CODE_SUCCED, so a failure code can still come with data such as a reason
 * phrase.
 */
package com.fenvovel.ttx.network.impl;

import com.fenvovel.ttx.network.NetworkErrorConstantsBase;

/**
 * This class save the received response. 
 *
 * 
 */
public class BaseHttpResponse {

    private int errorCode;

    private Object responseData;

    private Exception exception;

    public BaseHttpResponse(Exception ex) {
        errorCode = NetworkErrorConstantsBase.TRANSICATION_ERROR_CODE_EXCEPTION;
        this.exception = ex;
    }

    public BaseHttpResponse(int errorCode, Object data) {
        this.errorCode = errorCode;
        this.responseData = data;
    }

    public Exception getException() {
        return exception;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Object getResponseData() {
        return responseData;
    }

    public boolean isSucced() {
        return (this.errorCode == NetworkErrorConstantsBase.TRANSICATION_ERROR_CODE_SUCCED);
    }
}
