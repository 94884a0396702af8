/*
 * Gathers the shared constants for network outcomes: HTTP status codes that DefaultHttpSender
 * branches on, text messages for connection failures, and transaction error codes that
 * BaseHttpResponse stores and response handlers return.
 */
package com.fenvovel.ttx.network;

import java.net.HttpURLConnection;

/**
 * This interface define the network error constants.
 */
public interface NetworkErrorConstantsBase {

	 public static final int ERROR_SYSTEM_NETWORK_ERROR = 1000;
	
    //connection error.
	 public static final String MESSAGE_KEY_CONNECTION_ERROR = "Cannot connect to server";
    public static final String MESSAGE_KEY_REQUEST_FAIL = "Request fail";
    public static final String MESSAGE_KEY_REQUEST_TIMEOUT = "Request timeout";
    

    //define the used HTTP response code.
    public static final int RESPONSE_CODE_OK = 200;
    /**
     * Equals 400, because it is taken from the HttpURLConnection constant rather than written out.
     */
    public static final int RESPONSE_CODE_BAD_REQUEST = HttpURLConnection.HTTP_BAD_REQUEST;

    /**
     * DefaultHttpSender answers 405 and 406 with onCancel and a bad-token notification instead of
     * a response; 407 and 408 get no special branch there and fall into its generic network-error
     * path.
     */
    public static final int RESPONSE_CODE_INVALID_TOKEN = 405;
    public static final int RESPONSE_CODE_TOKEN_EXPIRE = 406;
    public static final int RESPONSE_CODE_BAD_SIGNATURE = 407;
    public static final int RESPONSE_CODE_ILLEGAL_ARGUMENTS = 408;

    /**
     * BaseHttpResponse.isSucced treats only this code as success.
     */
    public static final int TRANSICATION_ERROR_CODE_SUCCED = 0;
    public static final int TRANSICATION_ERROR_CODE_FAILED = 10002;
    /**
     * The BaseHttpResponse constructor that wraps an exception assigns this code.
     */
    public static final int TRANSICATION_ERROR_CODE_EXCEPTION = 10004;

    //custom error codes from 10050 on
    public static final int TRANSICATION_ERROR_CODE_UNKNOWN = 10050;
    public static final int TRASICATION_ERROR_CODE_TIMEOUT = 10051;
    /**
     * PlainResponseHandler returns this code for any non-200 status that is not a token error.
     */
    public static final int TRANSICATION_ERROR_CODE_NETWORK_ERROR = 10052;
    public static final int TRANSICATION_ERROR_CODE_REQUEST_ERROR = 10053;

}
