/*
 * Marks a request as a GET; Action builds an HttpGet for it.
 */
package com.zenvetix.ttx.network;

public abstract class HttpGetRequest extends HttpRequest {

	private static final long serialVersionUID = 8394495991606736350L;
}
