/*
 * Callback that Action invokes with the request it ran and its response.
 */
package com.zenvetix.ttx.network;

public interface IActionListener {
	public void actionFinished(HttpRequest request, HttpResponse response);
}
