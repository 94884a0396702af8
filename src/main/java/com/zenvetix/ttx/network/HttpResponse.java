/*
 * Result of one Action: a status and the raw body bytes, with a UTF-8 string view. Setters are
 * package-private, so only the network package fills it in.
 */
package com.zenvetix.ttx.network;

import java.io.UnsupportedEncodingException;

public class HttpResponse{
	/**
	 * Codes 1000 and 1001 are set locally, by Action on an exception and by NetworkTask when a
	 * prerequisite fails, not taken from a server reply.
	 */
	public static final int STATUS_UNKNOWN_ERROR = 1000;
	public static final int STATUS_DEPENDENT_REQUEST_FAIL = 1001;
	public static final int STATUS_OK = 200;
	public static final int STATUS_BAD_REQUEST = 400;
	public static final int STATUS_INVALID_TOKEN = 405;
	public static final int STATUS_TOKEN_EXPIRE = 406;
	public static final int STATUS_BAD_SIGNATURE = 407;
	public static final int STATUS_ILLEGAL_ARGUMENTS = 408;
	protected int status;
	/**
	 * Stays null unless a 200 response or a cache hit supplied data.
	 */
	protected byte[] response;

	public int getStatus() {
		return status;
	}

	void setStatus(int status) {
		this.status = status;
	}

	public byte[] getResponse() {
		return response;
	}
	
	public String getResponseString(){
		try {
	        return new String(response, "UTF-8");
        } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	        return null;
        }
	}

	void setResponse(byte[] response) {
		this.response = response;
	}
}
